// Stand-in for Google Fit's Field: one named value of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_LATITUDE = new Field("latitude");
    public static final Field FIELD_LONGITUDE = new Field("longitude");
    public static final Field FIELD_ACCURACY = new Field("accuracy");
    public static final Field FIELD_ALTITUDE = new Field("altitude");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_SPEED = new Field("speed");
    public static final Field FIELD_DISTANCE = new Field("distance");

    /**
     * Holds only a name; Google Fit's Field also has a value format.
     */
    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
