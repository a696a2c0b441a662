/*
 * Checks the maths, text and input rules through their results, using JUnit. It covers QuatMath's
 * axis-angle quaternions, vector rotation and slerp, and Pose's rotation matrix from a quaternion
 * and back. It also covers TextUtil's vector parsing and time formatting, and InputState's
 * per-frame touch and pinch deltas. Two helpers build a quaternion from an axis and degrees and
 * compare a vector with three expected floats within E. InputState comes from getInstance, so the
 * pinch test sets its camera to null and resets its frame state before adding deltas, and the
 * deltas stay until the next resetFrameState.
 */
package com.valnezo.util;

import static org.junit.Assert.assertEquals;

import com.valnezo.physcar.InputState;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import org.junit.Test;

/** The vector maths, text rules and touch deltas the race rests on. */
public class MathRulesTest {
	/**
	 * Tolerance for every float check; the four-place constants below, such as 0.7071 for
	 * sqrt(0.5) and 0.2588 for sin 15 degrees, fall within it.
	 */
	static final float E = 1e-4f;

	static void assertVector(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, E);
		assertEquals(y, v.y, E);
		assertEquals(z, v.z, E);
	}

	/**
	 * Degrees are turned into radians here because fromAxisAngle takes its angle in radians, as
	 * the 90 degree checks below bear out.
	 */
	static Quat4f axisAngle(float x, float y, float z, double degrees) {
		Quat4f q = new Quat4f();
		QuatMath.fromAxisAngle(q, new Vector3f(x, y, z), (float) Math.toRadians(degrees));
		return q;
	}

	@Test
	public void axisAngleTurnsVectorsTheRightWay() {
		// the axis need not be unit length
		Quat4f q = axisAngle(0, 2, 0, 90);
		// A 90 degree turn about y gives y = sin 45 and w = cos 45, both sqrt(0.5), though the
		// axis given was (0, 2, 0).
		assertEquals(Math.sqrt(0.5), q.y, E);
		assertEquals(Math.sqrt(0.5), q.w, E);
		// +x turned 90 degrees about +y lands on -z, and +y turned about +z lands on -x, which
		// fixes the right-handed sense of rotateVector.
		assertVector(0, 0, -1, QuatMath.rotateVector(q, new Vector3f(1, 0, 0), new Vector3f()));
		assertVector(-1, 0, 0, QuatMath.rotateVector(axisAngle(0, 0, 1, 90), new Vector3f(0, 1, 0), new Vector3f()));
	}

	@Test
	public void slerpGoesHalfWayOnEitherSignAndCopiesAWithNoAngle() {
		Quat4f a = axisAngle(0, 0, 1, 0), b = axisAngle(0, 0, 1, 90), r = new Quat4f();
		// Halfway from 0 to 90 degrees about z is 45 degrees, so +x goes to (0.7071, 0.7071, 0); r
		// is normalized first so only its direction is checked.
		QuatMath.slerp(a, b, r, 0.5f);
		r.normalize();
		assertVector(0.7071f, 0.7071f, 0, QuatMath.rotateVector(r, new Vector3f(1, 0, 0), new Vector3f()));
		// -b is the same rotation: the shorter arc is taken
		b.set(-b.x, -b.y, -b.z, -b.w);
		QuatMath.slerp(a, b, r, 0.5f);
		r.normalize();
		assertVector(0.7071f, 0.7071f, 0, QuatMath.rotateVector(r, new Vector3f(1, 0, 0), new Vector3f()));
		// from 90 to 150 degrees, a quarter of the way
		QuatMath.slerp(axisAngle(0, 0, 1, 90), axisAngle(0, 0, 1, 150), r, 0.25f);
		r.normalize();
		assertVector(-0.2588f, 0.9659f, 0, QuatMath.rotateVector(r, new Vector3f(1, 0, 0), new Vector3f()));
		// the same rotation twice gives a
		QuatMath.slerp(b, new Quat4f(b), r, 0.5f);
		assertEquals(b.z, r.z, E);
		assertEquals(b.w, r.w, E);
	}

	@Test
	public void poseMatrixFromAnyLengthQuaternionAndBack() {
		Quat4f q = axisAngle(0, 0, 1, 90);
		// Doubling every part gives length 2 for the same rotation; Pose must still yield the pure
		// 90 degree matrix about z, with m01 = -1 and m10 = 1.
		q.set(2 * q.x, 2 * q.y, 2 * q.z, 2 * q.w);
		Pose pose = new Pose(q, new Vector3f(1, 2, 3));
		assertEquals(0, pose.rotation.m00, E);
		assertEquals(-1, pose.rotation.m01, E);
		assertEquals(1, pose.rotation.m10, E);
		assertEquals(1, pose.rotation.m22, E);
		Quat4f back = new Quat4f();
		pose.toQuaternion(back);
		// Back from the matrix the quaternion has unit length, z = w = sqrt(0.5), so the length of
		// 2 is not restored.
		assertEquals(Math.sqrt(0.5), back.z, E);
		assertEquals(Math.sqrt(0.5), back.w, E);
		// a half turn has no trace to divide by
		new Pose(axisAngle(1, 0, 0, 180), new Vector3f()).toQuaternion(back);
		assertEquals(1, Math.abs(back.x), E);
		assertEquals(0, back.w, E);
	}

	@Test
	public void parseVectorTakesThreePartsOnly() {
		// Three space-separated numbers are read in order; two, four or none give the zero vector
		// instead of an error.
		assertVector(1, -2.5f, 30, TextUtil.parseVector("1 -2.5 30"));
		assertVector(0, 0, 0, TextUtil.parseVector("1 2"));
		assertVector(0, 0, 0, TextUtil.parseVector("1 2 3 4"));
		assertVector(0, 0, 0, TextUtil.parseVector(""));
		try {
			TextUtil.parseVector("1 x 3");
			// Reached only when parseVector did not throw, which fails the test.
			throw new AssertionError("a part that is not a number is taken");
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void formatTimePadsMinutesAndSeconds() {
		// Fractions are cut, not rounded: 65.5 is 1 min 5 s and 59.9 stays 00:59; 754 is 12 min 34
		// s, each field padded to two digits.
		assertEquals("01:05", TextUtil.formatTime(65.5f));
		assertEquals("00:59", TextUtil.formatTime(59.9f));
		assertEquals("10:00", TextUtil.formatTime(600));
		assertEquals("12:34", TextUtil.formatTime(754));
	}

	@Test
	public void pinchGivesTheCameraTheFingersMeanAndDifference() {
		InputState input = InputState.getInstance();
		input.camera = null;
		input.resetFrameState();
		// left finger 10 px left, right finger 10 px right and both 4 px down
		input.addPinchDelta(-10, 4, 10, 4);
		// The mean of (-10, 4) and (10, 4) is (0, 4); the difference is first minus second, -10 -
		// 10 = -20 in x, and getZoomDelta reports that same -20.
		Vector2f mean = input.getCombinedMotion(), difference = new Vector2f();
		input.copyMotionInto(difference);
		assertEquals(0, mean.x, 0);
		assertEquals(4, mean.y, 0);
		assertEquals(-20, difference.x, 0);
		assertEquals(0, difference.y, 0);
		assertEquals(-20, input.getZoomDelta(), 0);
		// Touch deltas add up within a frame: two of (3, -2) give (6, -4).
		input.addTouchDelta(3, -2);
		input.addTouchDelta(3, -2);
		assertEquals(6, input.getPointerDelta().x, 0);
		assertEquals(-4, input.getPointerDelta().y, 0);
		// One reset clears both the pinch mean and the pointer delta.
		input.resetFrameState();
		assertEquals(0, input.getCombinedMotion().y, 0);
		assertEquals(0, input.getPointerDelta().x, 0);
	}
}
