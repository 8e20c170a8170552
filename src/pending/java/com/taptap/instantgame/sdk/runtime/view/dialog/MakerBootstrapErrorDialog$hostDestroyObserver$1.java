package com.taptap.instantgame.sdk.runtime.view.dialog;

import unnamed.pb0;
import unnamed.yq1;

public final class MakerBootstrapErrorDialog$hostDestroyObserver$1 implements pb0 {
    @Override
    public final void onDestroy(yq1 owner) {
        // throw null raises a NullPointerException, so every destroy callback reaching here ends
        // with that exception.
        throw null;
    }
}
