/*
 * Runs one of several deferred jobs on a target given at construction, chosen by classId. Kind 0
 * builds an analytics context from an EventOutbox and tags it with an event id, kind 3 returns a
 * prebuilt JSONObject, kind 5 loads Lottie JSON from a string, and any other kind fails.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallableTask implements Callable {
    public final int classId;
    public final Object target;

    public CallableTask(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final Object call() throws JSONException, ApiException2, AnalyticsException {
        int kind = this.classId;
        Object target = this.target;
        switch (kind) {
            case 0:
                EventOutbox eventOutbox = (EventOutbox) target;
                // activateContext runs outside the try, so its exceptions propagate unchanged;
                // only a JSONException from the lookup and put below becomes an
                // AnalyticsException.
                JSONObject activateContext = eventOutbox.activateContext(eventOutbox.contextSource.buildContext());
                try {
                    LinkedHashSet linkedHashSet = new LinkedHashSet();
                    // createEventId fills linkedHashSet as it works, and requeueKeys runs only
                    // after it, so it sees every key the id creation added.
                    activateContext.put("eventRefNamespace", eventOutbox.eventTracker.createEventId(linkedHashSet, activateContext.getString("contextKey")));
                    eventOutbox.requeueKeys(linkedHashSet);
                    return activateContext;
                } catch (JSONException e) {
                    throw new AnalyticsException("UNSUPPORTED");
                }
            case 3:
                return (JSONObject) target;
            case 5:
                return com.tapsdk.tapad.internal.runtime.view.TapAdLottieView.loadLottieJson((String) target);
        }
        // Reached for every classId other than 0, 3 and 5.
        throw new IllegalStateException("CallableTask kind " + kind);
    }
}
