/*
 * Holds one exercise summary read from the watch; the speeds stay as text, while the other
 * measures are numbers.
 */
package com.zenvidex.speedforamazfitmobile;

import android.text.format.Time;

// Summary of one exercise
public class Registro {
    public Time date;
    public Time beginTime;
    public Time endTime;
    public double distance;
    public int maxAltitude;
    public int maxPulse;
    public String maxSpeed;
    public String averageSpeed;
    public String workout;
}
