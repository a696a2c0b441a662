/*
 * Orders RaceEntry objects by ascending bestTime using Float.compare, so NaN sorts last and −0
 * before 0.
 */
package com.valnezo.physcar.game;

import java.util.Comparator;

final class RaceEntryTimeComparator implements Comparator
{
    @Override
    public final int compare(final Object o, final Object o2) {
        return Float.compare(((RaceEntry)o).bestTime, ((RaceEntry)o2).bestTime);
    }
}
