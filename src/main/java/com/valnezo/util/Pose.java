/*
 * Holds a rigid transform as a translation vector plus a 3x3 rotation matrix. It is built either
 * as the identity or from a quaternion, and toQuaternion converts the rotation back.
 */
package com.valnezo.util;

import javax.vecmath.Matrix3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class Pose {
 public Pose() {
  this.translation = new Vector3f(0,0,0);
  rotation = new Matrix3f();
  rotation.setIdentity();
 }

 public Pose(Quat4f q, Vector3f t)   {
     // Copies t, so later changes to the caller's vector do not move the pose.
     this.translation = new Vector3f(t);

  // Rotation matrix from the quaternion
  rotation = new Matrix3f();

  // Calculate coefficients
    float x2, y2, z2;
    float xx, xy, xz;
    float yy, yz, zz;
    float wx, wy, wz;
    float norm = q.x*q.x+q.y*q.y+q.z*q.z+q.w*q.w;
 
  assert norm != 0.0f;

  // Dividing by the squared norm lets a non-unit quaternion still produce a pure rotation. For the
  // unit quaternion (0, 0, 0, 1) every product is zero, so the matrix is the identity.
  float s = 2.0f/norm;

  x2 = s*q.x;
  y2 = s*q.y;
  z2 = s*q.z;

  xx = q.x*x2;   xy = q.x*y2;   xz = q.x*z2;
  yy = q.y*y2;   yz = q.y*z2;   zz = q.z*z2;
  wx = q.w*x2;   wy = q.w*y2;   wz = q.w*z2;

  // Create matrix
  rotation.m00 = 1.0f - (yy + zz); rotation.m01 = xy - wz; rotation.m02 = xz + wy;
  rotation.m10 = xy + wz; rotation.m11 = 1.0f - (xx + zz); rotation.m12 = yz - wx;
  rotation.m20 = xz - wy; rotation.m21 = yz + wx; rotation.m22 = 1.0f - (xx + yy);
 }


 public final void toQuaternion(Quat4f out) 
 {
	 out.set( rotation);
 }
 
 public Vector3f translation;
 
 public Matrix3f rotation;
 

 public float matrix[] = new float[9];
}
