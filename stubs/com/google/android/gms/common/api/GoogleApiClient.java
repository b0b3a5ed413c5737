// Stand-in for Google Play services' GoogleApiClient. Google's sign-in is not rebuilt: connect()
// signs in at once, unless a run has set signInRefused to play a user who cancels the sign-in.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public static boolean signInRefused = false;

    private boolean connected = false;

    public void connect() {
        connected = !signInRefused;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Always false here; Google's client gives true while a connection is in progress.
     */
    public boolean isConnecting() {
        return false;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
