/*
 * Plain mutable holder for flight timing, distance and progress values, all starting at zero, plus
 * a three-element distanceBetween array.
 */
package com.ik.flightherolib.objects;

public final class FlightData {

    public long timeTotal = 0;
    public long timeElapsed = 0;
    public long timeRemain = 0;

    public float percentageTraversedPath = 0;
    public float distance = 0;
    public float distanceDone = 0;
    public float distanceRemain = 0;
    public float[] distanceBetween = new float[3];

}
