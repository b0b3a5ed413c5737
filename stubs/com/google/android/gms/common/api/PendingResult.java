// Stand-in for Google Play services' PendingResult: the stand-in answers at once, so await gives
// the result it was made with.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Ignores time and unit; Google's await blocks up to that long.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
