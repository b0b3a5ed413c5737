// Stand-in for Google Fit's DataPoint: a time and a value for each field of its source's type.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Value[] values;
    private long timestampNanos;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        this.values = new Value[dataSource.getDataType().getFields().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Value();
        }
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        timestampNanos = unit.toNanos(timestamp);
        return this;
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        List<Field> fields = dataSource.getDataType().getFields();
        if (!fields.contains(field)) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataSource.getDataType().getName());
        }
        return values[fields.indexOf(field)];
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
