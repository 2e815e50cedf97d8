// Stand-in for App Indexing's AppIndexApi (the API this app calls is not served here): indexes nothing, keeps the action last started until it is ended.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {

    private volatile Action current;

    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        current = action;
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        current = null;
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** The action passed to the last start, or null once end has been called. */
    public Action getCurrentAction() {
        return current;
    }
}
