/*
 * Forwards ad attempt events and uninstall results through one untyped value field. onResult takes
 * the rewarded-video session from a RewardVideoLoader. While the session is open it records reward
 * details on the ad; it reports failures; and on close it releases the loader and hands a JSON
 * summary to the ad's close listener. onUninstallResult logs the outcome and passes it to a
 * two-argument function.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;




import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ControllerAdapter implements AdAttemptListener {
    /**
     * Holds a RewardVideoLoader when onResult is used and a Function2 when onUninstallResult is
     * used; calling the other method fails its cast with ClassCastException.
     */
    public Object value;

    public ControllerAdapter(Object value) {
        this.value = value;
    }

    @Override
    public void onResult(AdAttemptEvent event) {
        try {
            RewardAdSession session = ((RewardVideoLoader) this.value).listener;
            // With no session listener attached, the event is dropped.
            if (session != null) {
                RewardedVideoAdImpl ad = session.ad;
                if (event instanceof AdEvent) {
                    if (!session.isClosed()) {
                        ad.getClass();
                        return;
                    }
                } else if (event instanceof RewardEvent) {
                    RewardInfo reward = ((RewardEvent) event).reward;
                    int amount = reward.amount;
                    String name = reward.name;
                    if (!session.isClosed()) {
                        RewardedVideoAdImpl target = ad;
                        // Amount and name are kept on the ad so that the close branch can copy
                        // them into rewardAmount and rewardName.
                        target.status = amount;
                        target.statusMessage = name;
                        return;
                    }
                } else {
                    // Any event type not handled here throws NoWhenBranchMatchedException.
                    if (!(event instanceof AdClosedEvent)) {
                        if (!(event instanceof AdFailedEvent)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        AdFailedEvent failed = (AdFailedEvent) event;
                        String phase = failed.phase;
                        // Failures are reported whether or not the session is closed, unlike the
                        // other event kinds.
                        session.reportError(failed.code, phase, failed.message);
                        return;
                    }
                    boolean isEnded = ((AdClosedEvent) event).isEnded;
                    boolean rewarded = ((AdClosedEvent) event).rewarded;
                    // A close on a session that is already closed is ignored.
                    if (!session.isClosed()) {
                        ad.reset();
                        RewardVideoLoader rewardVideoLoader = (RewardVideoLoader) session.loader;
                        // Releases the loader's tracked handle before the summary is built.
                        rewardVideoLoader.release(rewardVideoLoader.tracker.handle);
                        RewardedVideoAdImpl target = ad;
                        String adUnitId = target.slotId;
                        String trackId = target.lastMessage;
                        int rewardAmount = target.status;
                        String rewardName = target.statusMessage;
                        Boolean multiton = target.enabled;
                        // A null ad unit id or track id throws here, before any JSON is written.
                        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
                        Intrinsics.checkNotNullParameter(trackId, "trackId");
                        JSONObject object = new JSONObject();
                        object.put("isEnded", isEnded);
                        object.put("rewarded", rewarded);
                        // verified is always false and clientOnly always true in this summary.
                        object.put("verified", false);
                        object.put("clientOnly", true);
                        object.put("adUnitId", adUnitId);
                        object.put("trackId", trackId);
                        object.put("rewardAmount", rewardAmount);
                        // Example: a reward recorded as amount 10 with a null name yields
                        // rewardAmount 10 and rewardName as an empty string.
                        object.put("rewardName", rewardName == null ? "" : rewardName);
                        // multiton is left out entirely when the ad holds no value for it, rather
                        // than written as null.
                        if (multiton != null) {
                            object.put("multiton", multiton.booleanValue());
                        }
                        String json = object.toString();
                        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                        // closeExtra is set before the listener runs, so the listener can read
                        // this close's summary.
                        target.closeExtra = json;
                        Function1 closeListener = target.closeListener;
                        if (closeListener != null) {
                            closeListener.invoke(isEnded);
                        }
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            // JSONException is checked, and rethrowing it through sneakyThrow keeps onResult free
            // of a throws clause.
            throw sneakyThrow(e);
        }
    }

    public void onUninstallResult(boolean success, final String message) {
        ContainerLog.instance.i("SCEGameController", "uninstallDradaBexGame onResult: " + success + ", " + message);
        ((Function2) this.value).invoke(success, message);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception object propagate unchanged, so the method
        // never returns normally.
        throw (T) thrown;
    }
}
