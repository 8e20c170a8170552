package com.tapsdk.tapad.group;

import java.util.ArrayList;
import java.util.List;

/**
 * One scheduled round: every route's load task runs at once; when the last one settles, the ads
 * loaded go to the callback in route order (the plan's order), or, with none, the last route's
 * error. Results that arrive after the scheduler was destroyed are dropped.
 */
public final class SchedulerRun {
    public final long handle;
    public final List<AdLoadTask> tasks;
    public final SessionCallback callback;
    public final boolean ready;
    private final Object[] results;
    private int pending;
    private int lastCode = 200002;
    private String lastMessage = "无填充";

    public SchedulerRun(long handle, List<AdLoadTask> tasks, SessionCallback callback) {
        this.handle = handle;
        this.tasks = tasks;
        this.callback = callback;
        this.ready = handle != 0L && tasks != null && !tasks.isEmpty() && callback != null;
        this.results = new Object[tasks == null ? 0 : tasks.size()];
        this.pending = results.length;
    }

    public void start() {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).start(this, i);
        }
    }

    public void onLoaded(int index, List ads) {
        settle(index, ads, 0, null);
    }

    public void onFailed(int index, int code, String message) {
        settle(index, null, code, message);
    }

    private void settle(int index, List ads, int code, String message) {
        ArrayList loaded;
        synchronized (this) {
            if (results[index] != null || pending == 0) {
                return;
            }
            results[index] = ads != null ? ads : Boolean.FALSE;
            if (ads == null) {
                lastCode = code;
                lastMessage = message;
            }
            if (--pending > 0) {
                return;
            }
            loaded = new ArrayList();
            for (Object result : results) {
                if (result instanceof List) {
                    loaded.addAll((List) result);
                }
            }
        }
        if (!SchedulerNativeBridge.isLive(handle)) {
            return;
        }
        if (loaded.isEmpty()) {
            callback.onNoFill(lastCode, lastMessage);
        } else {
            callback.onLoaded(loaded);
        }
    }
}
