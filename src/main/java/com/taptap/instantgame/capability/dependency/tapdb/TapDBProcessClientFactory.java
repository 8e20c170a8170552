/*
 * Lazy initializer for the page listener's client: invoking it returns
 * TapDBProcessClient.Companion.getInstance for the captured activity, and it is invoked once
 * through LazyKt.lazy.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import android.app.Activity;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class TapDBProcessClientFactory extends Lambda implements Function0 {
    final Activity activity;

    public TapDBProcessClientFactory(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final TapDBProcessClient invoke() {
        return TapDBProcessClient.Companion.getInstance(this.activity);
    }
}
