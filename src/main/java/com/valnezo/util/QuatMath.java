package com.valnezo.util;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class QuatMath {
	
	/**
	 * Dividing sin by len scales the axis. A zero len is caught only when assertions are enabled.
	 * For example, theta = π gives w = cos(π/2) = 0.
	 */
	public static void fromAxisAngle(Quat4f target, Vector3f axis, float theta)
	{
		float len = axis.length();
		assert len != 0.0f;
		float factor = (float)Math.sin( theta * 0.5f) / len;
        target.set(axis.x * factor, axis.y * factor, factor * axis.z, (float)Math.cos( theta * 0.5f));
	}
	
	// Rotate v by the quaternion rotation and store the vector part in result
	private static Quat4f tmpQuat;
	/**
	 * Shared static scratch quaternions: calls from several threads at once would overwrite each
	 * other's intermediate values.
	 */
	private static Quat4f tmpConj;
	
	public static Vector3f rotateVector(Quat4f rotation, Vector3f v, Vector3f result) {
		if (tmpQuat == null) {
			tmpQuat = new Quat4f();
		}
		tmpQuat.set(rotation);
		
	    
	    if(tmpConj == null) {
	    	tmpConj = new Quat4f();
	    }
	    
	    Quat4f hp = tmpQuat;
	    // Product of hp with v taken as a quaternion whose w is zero.
	    hp.set(hp.w * v.x + hp.y * v.z - hp.z * v.y,
	    		hp.w * v.y + hp.z * v.x - hp.x * v.z,
	    		hp.w * v.z + hp.x * v.y - hp.y * v.x,
		        -hp.x * v.x - hp.y * v.y - hp.z * v.z);
	
	    // conjugate of rotation
	    Quat4f conj = tmpConj;
	    // The conjugate is the inverse only when rotation has unit length.
	    conj.x = -rotation.x;
	    conj.y = -rotation.y;
	    conj.z = -rotation.z;
	    conj.w = rotation.w;
	    
	    tmpQuat.mul(tmpConj);
	    
	    // Only the vector part is kept; w is dropped.
	    result.set(tmpQuat.x,tmpQuat.y, tmpQuat.z);
	
	    return result;
	}
    
    public static void slerp(Quat4f quatA, Quat4f quatB, Quat4f result, float t) {
    	// The cosine of the angle between A and B on the shorter arc, clamped so acos never gets
    	// a value above 1 and returns NaN.
    	float d = quatA.x*quatB.x + quatA.y*quatB.y + quatA.z*quatB.z + quatA.w*quatB.w;
    	float cosTheta = Math.abs(d);
    	if (cosTheta > 1.0f)
    		cosTheta = 1.0f;
    		
        // When A and B are the same rotation, theta is 0 and the else branch runs.
        float theta = (float) Math.acos(cosTheta);
   
         if (theta!=0.0 ) {
            float iSinTheta = 1.0f / (float)Math.sin(theta);
            float w0 = (float)Math.sin( (1-t)*theta);
            float w1 = (float)Math.sin(t*theta);
            // A negative dot product flips B's sign, which interpolates along the shorter arc.
            if (d < 0.0f)
	            {
	                // Swap the signs for the result
	                result.x = (w0*quatA.x  + (-quatB.x) * w1) * iSinTheta;
	        		result.y = (w0*quatA.y  + (-quatB.y) * w1) * iSinTheta;
	        		result.z = (w0*quatA.z  + (-quatB.z) * w1) * iSinTheta;
	        		result.w = (w0*quatA.w  + (-quatB.w) * w1) * iSinTheta;
	            }
            else {
            	 result.x = (w0*quatA.x  + quatB.x * w1) * iSinTheta;
         		result.y = (w0*quatA.y  + quatB.y * w1) * iSinTheta;
         		result.z = (w0*quatA.z  + quatB.z * w1) * iSinTheta;
         		result.w = (w0*quatA.w  + quatB.w * w1) * iSinTheta;
            }
		}
        else {
        	result.set(quatA);
        }
    }
}
