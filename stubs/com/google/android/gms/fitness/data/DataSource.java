// Stand-in for Google Fit's DataSource: where a data set's points come from.
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;

    private DataType dataType;
    private String name;
    private String appPackageName;
    private int type;

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getType() {
        return type;
    }

    public static final class Builder {
        private final DataSource source = new DataSource();

        public Builder setDataType(DataType dataType) {
            source.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            source.name = name;
            return this;
        }

        public Builder setAppPackageName(Context context) {
            source.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setType(int type) {
            source.type = type;
            return this;
        }

        /**
         * Builds unchecked; Google Fit's build throws IllegalStateException when no data type or
         * source type was set.
         */
        public DataSource build() {
            return source;
        }
    }
}
