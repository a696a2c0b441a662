// Stand-in for libphys's view camera (Camera's native methods): holds the camera's pose and projection and casts rays through the screen.
package com.valnezo.testhost;

import com.valnezo.phys.Camera;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The pose is the camera's place in the world: rotation turns camera axes into world axes, and the
 * camera looks along its -z with +y up, as in OpenGL.
 */
@Implements(Camera.class)
public class ShadowCamera {
	private static final float NEAR = 1.0f, FAR = 1000.0f;

	final float[] position = new float[3];
	float[] rotation = { 0, 0, 0, 1 };
	/** OpenGL projection, column-major. */
	float[] projection = perspective(1.0f, 1.0f);

	private static float[] perspective(float focal, float aspect) {
		float[] m = new float[16];
		m[0] = focal;
		m[5] = focal * aspect;
		m[10] = -(FAR + NEAR) / (FAR - NEAR);
		m[11] = -1;
		m[14] = -2 * FAR * NEAR / (FAR - NEAR);
		return m;
	}

	@Implementation
	protected void getRotationNative(Quat4f q) {
		q.x = rotation[0];
		q.y = rotation[1];
		q.z = rotation[2];
		q.w = rotation[3];
	}

	@Implementation
	protected void getPositionNative(Vector3f v) {
		v.x = position[0];
		v.y = position[1];
		v.z = position[2];
	}

	@Implementation
	protected void setRotationNative(Quat4f q) {
		rotation = Quats.normalize(new float[] { q.x, q.y, q.z, q.w });
	}

	@Implementation
	protected void setPositionNative(Vector3f v) {
		position[0] = v.x;
		position[1] = v.y;
		position[2] = v.z;
	}

	@Implementation
	protected int setProjMatrixFromViewportSize(int width, int height, float horizontalFovDegrees) {
		projection = perspective((float) (1 / Math.tan(Math.toRadians(horizontalFovDegrees) / 2)), (float) width / height);
		return 0;
	}

	@Implementation
	protected int setProjMatrixFromOpenGL(float[] m) {
		// all zero until the tracker has found its target once
		if (m != null && m[0] != 0)
			projection = m.clone();
		return 0;
	}

	@Implementation
	protected int setViewMatrixFromRotatedOpenGL(float[] m, float smoothFactor) {
		setViewMatrixFromRotatedOpenGLSmooth(m, smoothFactor, 1.0f);
		return 0;
	}

	/**
	 * m is the tracker's modelview (world to camera, camera y down and z ahead, as the tracker gives
	 * it). The camera moves the part smoothFactor (at most all) of the way to the pose it gives,
	 * with the pose's position scaled by scale (PhysCarRenderer passes the map scale).
	 */
	@Implementation
	protected void setViewMatrixFromRotatedOpenGLSmooth(float[] m, float smoothFactor, float scale) {
		// all zero until the tracker has found its target once
		if (m == null || m[15] == 0)
			return;
		// c: camera to world, the view's rotation transposed and turned to y up, z behind
		float[][] c = new float[3][3];
		float[] t = { m[12], -m[13], -m[14] };
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 3; col++)
				c[row][col] = (col == 0 ? 1 : -1) * m[row * 4 + col];
		float[] q = Quats.normalize(quatOf(c));
		float k = Math.max(0, Math.min(1, smoothFactor));
		for (int i = 0; i < 3; i++) {
			float target = -(c[i][0] * t[0] + c[i][1] * t[1] + c[i][2] * t[2]) * scale;
			position[i] += (target - position[i]) * k;
		}
		float sign = rotation[0] * q[0] + rotation[1] * q[1] + rotation[2] * q[2] + rotation[3] * q[3] < 0 ? -1 : 1;
		for (int i = 0; i < 4; i++)
			rotation[i] += (sign * q[i] - rotation[i]) * k;
		Quats.normalize(rotation);
	}

	private static float[] quatOf(float[][] c) {
		float trace = c[0][0] + c[1][1] + c[2][2], s;
		if (trace > 0) {
			s = (float) Math.sqrt(trace + 1) * 2;
			return new float[] { (c[2][1] - c[1][2]) / s, (c[0][2] - c[2][0]) / s, (c[1][0] - c[0][1]) / s, s / 4 };
		}
		if (c[0][0] > c[1][1] && c[0][0] > c[2][2]) {
			s = (float) Math.sqrt(1 + c[0][0] - c[1][1] - c[2][2]) * 2;
			return new float[] { s / 4, (c[0][1] + c[1][0]) / s, (c[0][2] + c[2][0]) / s, (c[2][1] - c[1][2]) / s };
		}
		if (c[1][1] > c[2][2]) {
			s = (float) Math.sqrt(1 + c[1][1] - c[0][0] - c[2][2]) * 2;
			return new float[] { (c[0][1] + c[1][0]) / s, s / 4, (c[1][2] + c[2][1]) / s, (c[0][2] - c[2][0]) / s };
		}
		s = (float) Math.sqrt(1 + c[2][2] - c[0][0] - c[1][1]) * 2;
		return new float[] { (c[0][2] + c[2][0]) / s, (c[1][2] + c[2][1]) / s, s / 4, (c[1][0] - c[0][1]) / s };
	}

	/** Moves by delta along the camera's own axes, then turns by rotationalMovement about them. */
	@Implementation
	protected int move(Vector3f delta, Quat4f rotationalMovement) {
		float[] step = Quats.rotate(rotation, new float[] { delta.x, delta.y, delta.z });
		for (int i = 0; i < 3; i++)
			position[i] += step[i];
		float[] turn = Quats.normalize(new float[] { rotationalMovement.x, rotationalMovement.y, rotationalMovement.z, rotationalMovement.w });
		rotation = Quats.normalize(Quats.mul(rotation, turn));
		return 0;
	}

	/**
	 * Writes the unit world direction of the ray from the camera through screen point (x, y), y up
	 * from the bottom, of a view placed at (offsetX, offsetY) negated in a width x height viewport.
	 */
	@Implementation
	protected void getCameraRay(float x, float y, float offsetX, float offsetY, float width, float height, Vector3f out) {
		float nx = 2 * (x - offsetX) / width - 1;
		float ny = 2 * (y - offsetY) / height - 1;
		float[] d = Quats.rotate(rotation, new float[] {
				(nx + projection[8]) / projection[0], (ny + projection[9]) / projection[5], -1 });
		float len = (float) Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
		out.x = d[0] / len;
		out.y = d[1] / len;
		out.z = d[2] / len;
	}
}
