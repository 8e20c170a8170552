package com.tapsdk.tapad.group.ads;

import android.os.Looper;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;

import org.json.JSONObject;

/**
 * The runtime's reply to a reward command: the commands it carries go to the wrapper, then the
 * caller's callback runs on the main thread.
 */
public final class CommandCallback implements AdapterConsumer<JSONObject> {
    public final RewardAdWrapper owner;
    public final Runnable callback;

    public CommandCallback(RewardAdWrapper owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void accept(JSONObject reply) {
        Runnable task = () -> {
            try {
                owner.dispatchCommand(reply);
            } finally {
                if (callback != null) {
                    callback.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            owner.mainThread.handler.post(task);
        }
    }
}
