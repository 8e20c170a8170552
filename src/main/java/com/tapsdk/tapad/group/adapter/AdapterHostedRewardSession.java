package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

/** A reward video that the network plays in its own screen. */
public interface AdapterHostedRewardSession extends AdapterRewardSession {
    void show(Activity activity);
}
