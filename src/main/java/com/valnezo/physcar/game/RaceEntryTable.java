/*
 * Serializable holder for a raw, untyped HashMap, created empty and exposed as a public field.
 */
package com.valnezo.physcar.game;

import java.io.Serializable;
import java.util.HashMap;

public final class RaceEntryTable implements Serializable
{
    public HashMap entries;
    
    public RaceEntryTable() {
        this.entries = new HashMap();
    }
}
