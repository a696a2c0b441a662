/*
 * Serializable race record for one car: id, name, checkpoint, finish and best times, lap, stop and
 * crash counts, rank and a finished flag. Its pose starts at the origin with the identity rotation
 * (w = 1).
 */
package com.valnezo.physcar.game;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

final class RaceEntry implements Serializable
{
    protected int carId;
    int checkpoint;
    String name;
    public Quat4f rotation;
    public Vector3f position;
    protected float finishTime;
    /**
     * bestTime is the key RaceEntryTimeComparator sorts by.
     */
    float bestTime;
    int lapCount;
    public int pitStops;
    public int crashes;
    public int lapsCompleted;
    public int rank;
    public boolean finished;
    
    public RaceEntry() {
        this.finished = false;
        this.position = new Vector3f(0.0f, 0.0f, 0.0f);
        this.rotation = new Quat4f(0.0f, 0.0f, 0.0f, 1.0f);
    }
}
