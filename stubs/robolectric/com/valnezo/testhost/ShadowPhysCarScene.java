// Stand-in for libphys's car physics (PhysCarScene's native methods): four kinematic cars driving over a flat world, drawn by nothing.
package com.valnezo.testhost;

import com.valnezo.physcar.game.CarInfo;
import com.valnezo.physcar.game.PhysCarScene;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A car goes along its heading (its own +z) at its speed and turns about the world's y axis.
 * Speeds are km/h, as the HUD shows them; positions are metres.
 */
@Implements(PhysCarScene.class)
public class ShadowPhysCarScene extends ShadowScene {
	/** The host and the three players a Bluetooth race takes in (ids 0 to 3). */
	static final int CARS = 4;
	/** km/h gained per second at full throttle, divided by the gear. */
	static final float ACCELERATION = 30;
	/** km/h lost per second at full brake. */
	static final float BRAKING = 60;
	/** km/h lost per second with no throttle. */
	static final float ROLLING = 5;
	/** Top speed per gear number, km/h. */
	static final float GEAR_SPEED = 30;
	static final int TOP_GEAR = 4;
	static final float REVERSE_SPEED = 20;
	/** Heading change in radians per metre driven at full steering (an 8 m turning radius). */
	static final float TURN = 0.125f;
	static final float IDLE_RPM = 800, MAX_RPM = 6000;

	public static final class Car {
		public final float[] position = new float[3];
		public float[] rotation = { 0, 0, 0, 1 };
		/** km/h along the heading, below 0 when reversing. */
		public float speed;
		/** Radians per second about the world's y axis. */
		public float turnRate;
		public int gear = 1;
		public float rpm = IDLE_RPM;
		public String model, texture;
	}

	public final Car[] cars = new Car[CARS];

	public ShadowPhysCarScene() {
		for (int i = 0; i < CARS; i++)
			cars[i] = new Car();
	}

	/**
	 * Each car starts at the scene's "carpos_N" ("x y z"), facing -z: away from the camera that
	 * PhysCarScene places behind it at +z.
	 */
	@Implementation
	protected void initCars() {
		for (int i = 0; i < CARS; i++) {
			cars[i] = new Car();
			cars[i].rotation = new float[] { 0, 1, 0, 0 };
			String[] pos = getString("carpos_" + i).split(" ");
			if (pos.length == 3)
				for (int j = 0; j < 3; j++)
					cars[i].position[j] = Float.parseFloat(pos[j]);
		}
	}

	@Implementation
	protected String getString(String key) {
		String value = strings.get(key);
		return value == null ? "" : value;
	}

	private static float toward(float value, float target, float step) {
		return value > target ? Math.max(target, value - step) : Math.min(target, value + step);
	}

	/**
	 * Throttle (below 0 drives backwards) and brake (either sign) change the speed; steering (+1
	 * left, -1 right) sets the turn in proportion to the speed. A non-zero automatic picks the gear
	 * from the speed; otherwise setCarGearDelta changes it and each gear has its top speed.
	 */
	@Implementation
	protected void updateCar(int id, float dt, float acc, float brake, float steer, int automatic) {
		Car car = cars[id];
		car.speed += acc * ACCELERATION / car.gear * dt;
		car.speed = toward(car.speed, 0, (Math.abs(brake) * BRAKING + (acc == 0 ? ROLLING : 0)) * dt);
		if (automatic != 0)
			car.gear = Math.min(TOP_GEAR, 1 + (int) (Math.abs(car.speed) / GEAR_SPEED));
		float top = car.speed < 0 ? -REVERSE_SPEED : GEAR_SPEED * car.gear;
		if (Math.abs(car.speed) > Math.abs(top))
			car.speed = toward(car.speed, top, BRAKING * dt);
		car.rpm = IDLE_RPM + (MAX_RPM - IDLE_RPM) * Math.min(1, Math.abs(car.speed) / (GEAR_SPEED * car.gear));
		car.turnRate = steer * TURN * car.speed / 3.6f;
	}

	/** Moves every car for dt seconds. */
	@Override
	@Implementation
	protected int updateScene(float dt) {
		for (Car car : cars) {
			float half = car.turnRate * dt / 2;
			car.rotation = Quats.normalize(Quats.mul(new float[] { 0, (float) Math.sin(half), 0, (float) Math.cos(half) }, car.rotation));
			float[] step = heading(car);
			for (int i = 0; i < 3; i++)
				car.position[i] += step[i] * car.speed / 3.6f * dt;
		}
		return 0;
	}

	private static float[] heading(Car car) {
		return Quats.rotate(car.rotation, new float[] { 0, 0, 1 });
	}

	@Implementation
	protected void setCarGearDelta(int carId, int delta) {
		cars[carId].gear = Math.max(1, Math.min(TOP_GEAR, cars[carId].gear + delta));
	}

	@Implementation
	protected void getCarData(int carId, CarInfo out) {
		out.mCurrentGear = cars[carId].gear;
		out.mCurrentSpeed = cars[carId].speed;
		out.mCurrentRpm = cars[carId].rpm;
	}

	/** A remote car's state as its owner sent it. */
	@Implementation
	protected void setCarData(int carId, CarInfo info) {
		setCarPosition(carId, info.mPosition);
		setCarRotation(carId, info.mRotation);
		cars[carId].speed = info.mCurrentSpeed;
		cars[carId].gear = Math.max(1, info.mCurrentGear);
		cars[carId].rpm = info.mCurrentRpm;
	}

	@Implementation
	protected void getCarPosition(int carId, Vector3f out) {
		out.x = cars[carId].position[0];
		out.y = cars[carId].position[1];
		out.z = cars[carId].position[2];
	}

	@Implementation
	protected void setCarPosition(int carId, Vector3f v) {
		cars[carId].position[0] = v.x;
		cars[carId].position[1] = v.y;
		cars[carId].position[2] = v.z;
	}

	@Implementation
	protected void getCarRotation(int carId, Quat4f out) {
		float[] q = cars[carId].rotation;
		out.x = q[0];
		out.y = q[1];
		out.z = q[2];
		out.w = q[3];
	}

	@Implementation
	protected void setCarRotation(int carId, Quat4f q) {
		cars[carId].rotation = Quats.normalize(new float[] { q.x, q.y, q.z, q.w });
	}

	/** The velocity is the heading times the speed, in metres per second. */
	@Implementation
	protected void getCarLinearVelocity(int carId, Vector3f out) {
		float[] h = heading(cars[carId]);
		float v = cars[carId].speed / 3.6f;
		out.x = h[0] * v;
		out.y = h[1] * v;
		out.z = h[2] * v;
	}

	/** Keeps the part of v along the heading as the speed. */
	@Implementation
	protected void setCarLinearVelocity(int carId, Vector3f v) {
		float[] h = heading(cars[carId]);
		cars[carId].speed = (h[0] * v.x + h[1] * v.y + h[2] * v.z) * 3.6f;
	}

	@Implementation
	protected void getCarAngularVelocity(int carId, Vector3f out) {
		out.x = 0;
		out.y = cars[carId].turnRate;
		out.z = 0;
	}

	@Implementation
	protected void setCarAngularVelocity(int carId, Vector3f v) {
		cars[carId].turnRate = v.y;
	}

	@Implementation
	protected void setCarModelTexture(int carId, String name, String textureName) {
		cars[carId].model = name;
		cars[carId].texture = textureName;
	}

	@Implementation
	protected void renderCarsWheels() {
	}
}
