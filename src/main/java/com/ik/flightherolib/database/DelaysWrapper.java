/*
 * Copies dateEnd, delta and normalizedScore from a DelayIndexes into a subclass that adds
 * airportCode, which the constructor leaves at zero.
 */
package com.ik.flightherolib.database;

import com.ik.flightherolib.objects.DelayIndexes;

public class DelaysWrapper extends DelayIndexes {
    public long airportCode;

    public DelaysWrapper(DelayIndexes indexes) {
        this.dateEnd = indexes.dateEnd;
        this.delta = indexes.delta;
        this.normalizedScore = indexes.normalizedScore;
    }
}
