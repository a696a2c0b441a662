/*
 * Serializable holder for a position vector and a rotation quaternion. Both are non-null after
 * construction, and the rotation starts at Quat4f's all-zero value.
 */
package com.valnezo.physcar.game;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public final class PoseSnapshot implements Serializable
{
    public Quat4f rotation;
    public Vector3f position;
    
    public PoseSnapshot() {
        this.position = new Vector3f();
        this.rotation = new Quat4f();
    }
}
