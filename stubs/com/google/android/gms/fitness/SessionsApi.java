// Stand-in for Google Fit's sessions API. Google's fitness cloud is not rebuilt: each session
// inserted through a connected client is kept in history, where a run reads it back.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.List;

public class SessionsApi {
    public final List<SessionInsertRequest> history = new ArrayList<>();

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(Status.SIGN_IN_REQUIRED, "Not signed in"));
        }
        history.add(request);
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
