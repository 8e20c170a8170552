/*
 * Wraps a click action so that repeat taps on a view within a set interval run it only once.
 */
package com.taptap.instantgame.capability.openapis.achievement.extensions;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class DebounceOnClickListener implements View.OnClickListener {

    private final long interval;
    private final Function1 listenerBlock;

    public DebounceOnClickListener(long interval, Function1 listenerBlock) {
        Intrinsics.checkNotNullParameter(listenerBlock, "listenerBlock");
        this.interval = interval;
        this.listenerBlock = listenerBlock;
    }

    /**
     * Zero at first, so the first click passes.
     */
    private long lastClickTime;

    // Clicks arriving sooner than the interval after the last accepted one are ignored
    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        final long currentTimeMillis = System.currentTimeMillis();
        // Example with interval 500: clicks at 1000, 1300 and 1600 ms run, skip, run, since only
        // accepted clicks move lastClickTime.
        if (currentTimeMillis - lastClickTime >= interval) {
            lastClickTime = currentTimeMillis;
            this.listenerBlock.invoke(v);
        }
    }
}
