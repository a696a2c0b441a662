package com.valnezo.physcar.game;

import java.io.Serializable;

import javax.vecmath.d;
import javax.vecmath.j;

/**
 * A rotation and position pair. Both are non-null on construction.
 */
public final class PoseSnapshot implements Serializable
{
    public d rotation;
    public j position;
    
    public PoseSnapshot() {
        this.position = new j();
        this.rotation = new d();
    }
}
