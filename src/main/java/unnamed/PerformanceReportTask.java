/*
 * Builds and sends one runtime performance sample for a DradaBex activity when invoked, using
 * counters captured by the constructor. It first checks that launch succeeded, the status is
 * SUCCESS and the page is resumed, that performance reporting is enabled with a passing restore
 * identity check, and that a DeltaTracker exists for the activity. Some failed checks log a
 * warning and others simply return. Raw counters are normalized into a PerformanceReport, the time
 * since the tracker's last sample becomes cost_time, and the result is posted as an APM event.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.scegame.container.SCEDradaBexActivity;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PerformanceReportTask extends Lambda implements Function0 {
    public final SCEDradaBexActivity activity;
    public final long memoryBytes;
    public final int fps;
    public final int jank;
    public final int bigJank;

    public PerformanceReportTask(SCEDradaBexActivity activity, long memoryBytes, int fps, int jank, int bigJank) {
        super(0);
        this.activity = activity;
        this.memoryBytes = memoryBytes;
        this.fps = fps;
        this.jank = jank;
        this.bigJank = bigJank;
    }

    public final Object invoke() {
        try {
            Long costTime;
            LogChannel logger = ContainerLog.logger;
            SCEDradaBexActivity activity = this.activity;
            if (activity.launchSucceeded && activity.launchStateHolder.status == LaunchStatus.SUCCESS && activity.isPageResumed()) {
                boolean performanceReport = PerformanceStatisticsImpl.instance.isPerformanceReport();
                // The ternary short-circuits, so checkRestoreIdentity is not called at all while
                // reporting is disabled; either false result returns without logging.
                if (performanceReport ? PerformanceStatisticsImpl.checkRestoreIdentity(activity) : false) {
                    // Trackers are keyed by the activity's hashCode, so an activity with no
                    // registered tracker gets its sample dropped with a warning.
                    DeltaTracker tracker = (DeltaTracker) PerformanceStatisticsImpl.timeProviders.get(activity.hashCode());
                    if (tracker == null) {
                        logger.w("SCEPerformanceStatistics", "drop DradaBex runtime performance outside current attempt");
                    } else {
                        // Throws NullPointerException here if the tracker has no guard, before any
                        // report is built.
                        tracker.guard.getClass();
                        int fps = this.fps;
                        PerformanceReport report = null;
                        // A negative fps means no sample: report stays null and nothing is sent or
                        // logged.
                        if (fps < 0) {
                            report = null;
                        } else {
                            // memory is reported in KB, -1 when unknown
                            long memoryBytes = this.memoryBytes;
                            long j = -1;
                            // Zero also counts as unknown; 5,242,880 bytes gives 5120 KB, and
                            // integer division turns 1,500 bytes into 1.
                            if (memoryBytes > 0) {
                                j = memoryBytes / 1024;
                            }
                            int rawJank = this.jank;
                            // Negative jank counts are clamped to 0, so the payload never carries
                            // a negative value.
                            int jank = rawJank < 0 ? 0 : rawJank;
                            int rawBigJank = this.bigJank;
                            int bigJank = rawBigJank < 0 ? 0 : rawBigJank;
                            report = new PerformanceReport(j, fps, jank, bigJank);
                        }
                        if (report != null) {
                            long currentTimeMillis = System.currentTimeMillis();
                            Number lastSample = tracker.lastSample;
                            if (lastSample != null) {
                                // If the clock went backwards, for example lastSample 10,500 and
                                // now 10,000, the negative difference is clamped to 0.
                                long elapsed = currentTimeMillis - lastSample.longValue();
                                if (elapsed < 0) {
                                    elapsed = 0;
                                }
                                costTime = elapsed;
                            } else {
                                costTime = null;
                            }
                            // Without a last sample there is no elapsed time, so the sample is
                            // dropped rather than sent without cost_time.
                            if (costTime == null) {
                                logger.w("SCEPerformanceStatistics", "drop DradaBex runtime performance without start time");
                            } else {
                                HostTrackerLogUtils utils = HostTrackerLogUtils.INSTANCE;
                                JSONObject object = new JSONObject();
                                MediaUtils.fillGameInfoWithCas(object, activity.getRunningGameInfo(), tracker.subtractBaseline(MediaUtils.getCasSnapshot()));
                                // interval is a fixed 3000 whatever time really passed; the
                                // measured span goes in cost_time.
                                object.put("interval", 3000L);
                                long memoryKb = report.memoryKb;
                                // The -1 unknown marker leaves the memory key out of the payload
                                // entirely.
                                if (memoryKb >= 0) {
                                    object.put("memory", memoryKb);
                                }
                                object.put("fps", report.fps);
                                object.put("jank", report.jank);
                                object.put("big_jank", report.bigJank);
                                object.put("cost_time", costTime.longValue());
                                utils.sendApm("minigame_performance", object);
                            }
                        }
                    }
                }
            } else {
                logger.w("SCEDradaBexActivity", "drop DradaBex runtime performance outside active success state");
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any throwable, including a checked JSONException from put, propagates unchanged; the
            // throw keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // object is thrown.
        throw (T) thrown;
    }
}
