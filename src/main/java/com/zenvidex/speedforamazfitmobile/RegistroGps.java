/*
 * Holds one sampled point of an exercise track: its time, position, altitude, speed, distance,
 * accuracy and heart rate.
 */
package com.zenvidex.speedforamazfitmobile;

import android.text.format.Time;

// One GPS point of an exercise
public class RegistroGps {
    public Time time;
    public double latitude;
    public double longitude;
    public float altitude;
    public float speed;
    public float distance;
    public float accuracy;
    public int heartRate;
}
