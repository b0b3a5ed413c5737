// Stand-in for Google Fit's Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private float value;

    /**
     * Takes any field here; Google Fit's Value throws IllegalStateException when the field's
     * format is not float.
     */
    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
