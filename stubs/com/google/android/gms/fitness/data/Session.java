// Stand-in for Google Fit's Session: a named activity between two times.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private String name;
    private String activity;
    private long startTimeMillis;
    private long endTimeMillis;

    public String getName() {
        return name;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final Session session = new Session();

        public Builder setName(String name) {
            session.name = name;
            return this;
        }

        public Builder setActivity(String activity) {
            session.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            session.startTimeMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            session.endTimeMillis = unit.toMillis(time);
            return this;
        }

        /**
         * Builds unchecked, unlike Google Fit, which throws IllegalStateException when the start
         * time is missing or the end is not later.
         */
        public Session build() {
            return session;
        }
    }
}
