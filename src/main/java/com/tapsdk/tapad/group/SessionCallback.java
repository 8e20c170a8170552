package com.tapsdk.tapad.group;

import java.util.ArrayList;

/** Ends a load round with what its scheduler settled: the ads loaded, or the no-fill. */
public final class SessionCallback {
    public final AdGroupSession session;

    public SessionCallback(AdGroupSession session) {
        this.session = session;
    }

    public void onLoaded(ArrayList results) {
        session.reportLoaded(results);
    }

    // The plan ran to its end, so the session completes it rather than failing it.
    public void onNoFill(int code, String message) {
        session.reportFailure(code, session.requestId + ", " + message, true);
    }
}
