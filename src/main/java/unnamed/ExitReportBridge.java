/*
 * Sends an abnormal-exit report through the host's analytics pipeline and waits for an integer
 * status, and passes a privacy-acceptance flag to the host. The report runs host → analytics
 * client → outbox, where prepareEvent builds the event and a context snapshot is taken. A
 * LiteExitTask then runs on the outbox executor and completes a shared future through an int
 * consumer. Every early outcome completes that same future, so the caller always ends in the
 * single bounded wait.
 */
package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ExitReportBridge implements RefreshSink {
    public final NativeBridge host;

    public ExitReportBridge(NativeBridge nativeBridge) {
        this.host = nativeBridge;
    }

    /**
     * Returns 0 when the host is disposed, the client or pipeline is missing, context building
     * fails, the executor rejects the task, or the wait times out or fails. Returns -1 when
     * prepareEvent yields null, and otherwise returns whatever value the task hands to the
     * consumer.
     */
    public int sendExitReport(String key, long time, String recordSession, JSONObject report) {
        NativeBridge nativeBridge = this.host;
        ScheduledExecutorService scheduler = AbnormalExitCollector.EXECUTOR;
        int result = 0;
        // Returns before any future is created, so a disposed host costs no wait.
        if (nativeBridge == null || nativeBridge.isDisposed()) {
            return 0;
        }
        CompletableFuture future = new CompletableFuture<>();
        CompletableFutureIntConsumer completableFutureIntConsumer = new CompletableFutureIntConsumer(future);
        if (nativeBridge.isDisposed()) {
            completableFutureIntConsumer.accept(0);
        } else {
            AnalyticsClient client = nativeBridge.analyticsSink;
            if (client == null) {
                completableFutureIntConsumer.accept(0);
            } else {
                EventOutbox eventOutbox = client.pipeline;
                if (eventOutbox == null) {
                    completableFutureIntConsumer.accept(0);
                } else {
                    // The event is prepared on the calling thread, so a null result is known at
                    // once and gives -1 without reaching the executor.
                    JSONObject prepareEvent = client.prepareEvent(report, true);
                    // The timestamp is taken before the context snapshot and passed to the task
                    // along with the caller's own time value.
                    long now = BuildInfo.timestamp();
                    if (prepareEvent == null) {
                        completableFutureIntConsumer.accept(-1);
                    } else {
                        submit:
                        {
                            SessionInfo snapshot;
                            try {
                                // A failing context build completes the future with 0 instead of
                                // throwing out of this method.
                                snapshot = eventOutbox.contextSource.buildContext();
                            } catch (AnalyticsException | RuntimeException unused2) {
                                completableFutureIntConsumer.accept(0);
                                break submit;
                            }
                            try {
                                eventOutbox.executor.execute(new EventRunnable(new LiteExitTask(eventOutbox, snapshot, prepareEvent, now, time, key, recordSession, completableFutureIntConsumer), 0));
                            } catch (RejectedExecutionException unused) {
                                completableFutureIntConsumer.accept(0);
                            }
                        }
                    }
                }
            }
        }
        // Waits up to five seconds for the report result.
        try {
            // Blocks the calling thread for at most 5000 ms; a null result leaves result at 0.
            Integer integer = (Integer) future.get(5000L, TimeUnit.MILLISECONDS);
            if (integer != null) {
                result = integer;
            }
        } catch (Exception unused3) {
        }
        return result;
    }

    @Override // unnamed.RefreshSink
    public void commit(boolean accepted) {
        // Writes straight to host, so commit needs a non-null host, whereas sendExitReport checks
        // for one.
        this.host.privacyAccepted = accepted;
    }
}
