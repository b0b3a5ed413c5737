// Stand-in for Google Fit's Fitness entry point (play-services-fitness is not served here).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");
    public static final SessionsApi SessionsApi = new SessionsApi();

    private Fitness() {
    }
}
