/*
 * Sends one DradaBex launch code and its timestamp as a minigame_launch APM event when invoked.
 * The code is dropped unless the activity's launch state is neither AWAITING_LAUNCH_REQUEST nor
 * FAILURE, performance reporting is on, and the activity is a fresh, non-restarted launch that
 * passes the restore identity check. A DeltaTracker looked up by the activity's hashCode supplies
 * an accumulator that keeps the first time of each code. Begin codes store their start, and end
 * codes turn it into a cost. The event also carries game info and a CAS snapshot taken relative to
 * the tracker's baseline.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.scegame.container.SCEDradaBexActivity;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Reports one DradaBex launch code and its time as a minigame_launch APM event, only within the
 * current launch attempt.
 */
public final class LaunchCodeReporter extends Lambda implements Function0 {
    public final SCEDradaBexActivity activity;
    public final int launchCode;
    public final long timestamp;

    public LaunchCodeReporter(SCEDradaBexActivity urhoActivity, int launchCode, long timestampIn) {
        super(0);
        this.activity = urhoActivity;
        this.launchCode = launchCode;
        this.timestamp = timestampIn;
    }

    @Override
    public final Object invoke() {
        try {
            LogChannel logger = ContainerLog.c;
            SCEDradaBexActivity activity = this.activity;
            LaunchStatus activityState = activity.launchStateHolder.status;
            // While waiting for a launch request, or after a failure, no launch attempt is live,
            // so codes arriving then are only logged.
            if (activityState != LaunchStatus.AWAITING_LAUNCH_REQUEST && activityState != LaunchStatus.FAILURE) {
                if (PerformanceStatisticsImpl.instance.isPerformanceReport() && !activity.getFromRecent() && !activity.isRestarted() && PerformanceStatisticsImpl.checkRestoreIdentity(activity)) {
                    // Trackers are keyed by the activity's hashCode; with no tracker for this
                    // activity there is no attempt to attribute the code to.
                    DeltaTracker tracker = (DeltaTracker) PerformanceStatisticsImpl.timeProviders.get(activity.hashCode());
                    if (tracker == null) {
                        logger.w("SCEPerformanceStatistics", "drop DradaBex launch code outside current attempt");
                    } else {
                        Accumulator accumulator = tracker.accumulator;
                        Set set = Accumulator.KNOWN_CODES;
                        int code = this.launchCode;
                        // Codes outside Accumulator.KNOWN_CODES are logged and dropped.
                        if (!set.contains(code)) {
                            logger.w("SCEPerformanceStatistics", "drop unknown DradaBex launch code: " + code);
                        } else {
                            LinkedHashMap begins = accumulator.startTimes;
                            DradaBexLaunchCodeReport report;

                            // put returns the earlier time for a repeat, so each code is reported at most
                            // once per accumulator.
                            if (set.contains(code) && accumulator.durations.put(code, this.timestamp) == null) {
                                long ts = this.timestamp;
                                // A begin code stores its time so the end code numbered one higher
                                // can compute a cost. Example: begin code N at 1000 and end code
                                // N+1 at 1250 give cost 250.
                                if (Accumulator.BEGIN_CODES.contains(code)) {
                                    begins.put(code, ts);
                                    report = new DradaBexLaunchCodeReport(code, ts, null, false);
                                } else {
                                    Long pendingBegin = (Long) begins.get(code - 1);
                                    // With no stored begin, cost stays null and missingBegin is
                                    // true: the event is still sent, with a warning and without a
                                    // cost field.
                                    Long cost = pendingBegin != null ? Long.valueOf(ts - pendingBegin.longValue()) : null;
                                    report = new DradaBexLaunchCodeReport(code, ts, cost, pendingBegin == null);
                                }
                            } else {
                                report = null;
                            }

                            if (report != null) {
                                if (report.missingBegin) {
                                    logger.w("SCEPerformanceStatistics", "DradaBex launch end without begin: " + code);
                                }
                                HostTrackerLogUtils utils = HostTrackerLogUtils.INSTANCE;
                                JSONObject object = new JSONObject();
                                // The game info and the CAS delta are filled in first, and the
                                // launch fields are put on top of them.
                                MediaUtils.fillGameInfoWithCas(object, activity.getRunningGameInfo(), tracker.subtractBaseline(MediaUtils.getCasSnapshot()));
                                object.put("launch_code", report.code);
                                object.put("launch_code_time", report.timestamp);
                                Number reportCost = report.cost;
                                if (reportCost != null) {
                                    object.put("cost", reportCost.longValue());
                                }
                                utils.sendApm("minigame_launch", object);
                            }

                        }
                    }
                }
            } else {
                logger.w("SCEDradaBexActivity", "drop DradaBex launch code outside current launch attempt");
            }

            return Unit.INSTANCE;
        } catch (Throwable e) {
            // Checked exceptions, such as JSONException from put, propagate unchanged through
            // Function0.invoke, which declares none.
            throw LaunchCodeReporter.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
