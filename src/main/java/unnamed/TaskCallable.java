/*
 * Callable with two tasks chosen by type. Type 0 treats target as an EventOutbox and argument as a
 * String. It runs one periodic tick when the network is available, or pushes retryNotBefore a
 * minute ahead otherwise, and returns JSON with the pending and sent counts. Any other type treats
 * target as an Activity and argument as an Intent and starts it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskCallable implements Callable {
    public final int type;

    public TaskCallable(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    public final Object target;

    public final Object argument;

    @Override // java.util.concurrent.Callable
    public final Object call() throws AnalyticsException {
        if (this.type == 0) {
            EventOutbox eventOutbox = (EventOutbox) this.target;
            eventOutbox.requireContext((String) this.argument);
            SimpleJsonParser transport = new SimpleJsonParser();
            if (eventOutbox.network.available()) {
                eventOutbox.periodicTick(transport);
            } else {
                eventOutbox.clock.getClass();
                // Back off for a minute while the network is unavailable
                eventOutbox.retryNotBefore = System.currentTimeMillis() + 60000;
            }
            String err = transport.text;
            // Non-empty text on the transport after the step is raised as AnalyticsException
            // instead of returning the counts.
            if (!err.isEmpty()) {
                throw new AnalyticsException(err);
            }
            JSONObject result = new JSONObject();
            try {
                result.put("pending", eventOutbox.queuedCount);
                result.put("sent", transport.pos);
                return result;
            } catch (JSONException e) {
                throw new AnalyticsException("UNSUPPORTED");
            }
        } else {
            Activity activity = (Activity) this.target;
            Intent intent = (Intent) this.argument;
            // Throws IllegalStateException rather than starting from a finishing or destroyed
            // activity; on success the result is null.
            if (activity.isFinishing() || activity.isDestroyed()) {
                throw new IllegalStateException("页面已关闭");
            }
            activity.startActivity(intent);
            return null;
        }
    }
}
