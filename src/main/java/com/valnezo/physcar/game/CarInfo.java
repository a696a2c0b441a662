/*
 * Holds one car's state in public mutable fields: orientation as a quaternion, position, linear
 * and angular velocity, accelerate, brake and turn rates, drive forces and steering, gear, speed,
 * rpm, an id and a timestamp. Instances go through Java serialization. A copy constructor
 * duplicates another instance, and toString gives a one-line debug summary.
 */
package com.valnezo.physcar.game;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class CarInfo implements Serializable {
    /**
     * The fixed serial version lets streams written by one build be read by another only while the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Package-private, so outside this package the copy constructor is the only way to create an
     * instance, and every field then keeps its declared default.
     */
    CarInfo() {}
    /**
     * The copy gets its own Quat4f and Vector3f instances for pose and velocities. Engine force, braking
     * force, break time and steering are not copied and stay 0.
     */
    public CarInfo(CarInfo other) {
        mRotation = new Quat4f(other.mRotation);
        mPosition = new Vector3f(other.mPosition);
        mAngularVelocity = new Vector3f(other.mAngularVelocity);
        mLinearVelocity = new Vector3f(other.mLinearVelocity);
        mAccelerationRate = other.mAccelerationRate;
        mBrakeRate = other.mBrakeRate;
        mTurnRate = other.mTurnRate;
        mTimestamp = other.mTimestamp;
        mId = other.mId;
        mCurrentGear = other.mCurrentGear;
        mCurrentSpeed = other.mCurrentSpeed;
        mCurrentRpm = other.mCurrentRpm;
    }
    @Override
    public String toString() {
        // Velocities, forces, steering, gear, speed, rpm and timestamp are left out of the text.
        return "[CAR INFO] ID:" + mId + "  pos:" +
            Float.toString(mPosition.x) + " " + Float.toString(mPosition.y) + " "
            + Float.toString(mPosition.z) + "   rot:" + Float.toString(mRotation.x)
            + " " + Float.toString(mRotation.y) + " " + Float.toString(mRotation.z)
            + " " + Float.toString(mRotation.w) + "  arate:" + mAccelerationRate
            + "  brate:" + mBrakeRate + "  trate:" + mTurnRate;        
    }
    
    /**
     * Quat4f's no-arg constructor gives all four components 0, not the identity rotation with w =
     * 1.
     */
    public Quat4f mRotation = new Quat4f();
    public Vector3f mPosition = new Vector3f();
    public Vector3f mAngularVelocity = new Vector3f();
    public Vector3f mLinearVelocity = new Vector3f();
    public float mAccelerationRate = 0.f;
    public float mBrakeRate = 0.f;
    public float mTurnRate = 0.f;
    public float mTimestamp = 0.f;
    public int mId = 0;
    public float mEngineForce = 0.f;
    public float mBreakingForce = 0.f;
    public float mBreakTime = 0.f;
    public float mVehicleSteering = 0.f;
    public int mCurrentGear = 0;
    public float mCurrentSpeed = 0.f;
    public float mCurrentRpm = 0.f;
}
