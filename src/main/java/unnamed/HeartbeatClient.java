package unnamed;

import com.taptap.lite.heartbeat.HeartbeatSegmentStore;

import java.io.File;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The bridge's heartbeat scheduler. Every step (app-state changes, bindings, settlements, the
 * final beat) runs in order on its one executor, which owns the tracker, the timeline and the
 * session. Each client is one launch session of the app, so its session gets a fresh id.
 */
public final class HeartbeatClient {
    public final IdentityBridge factory;
    public final String sdkVersion;
    public final File directory;
    public final Clock timeline;
    public final HeartbeatTransport transport;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Timer timer = new Timer("heartbeat", true);
    /** Foreground time of the bound game: enabled follows the app state, source the binding. */
    public final PlaybackTracker tracker = new PlaybackTracker();
    public final PlaybackTracker foregroundTracker = tracker;
    public final HeartbeatMetrics metrics = new HeartbeatMetrics();
    public final HeartbeatSession controller;
    public final Beat lastBeat = new Beat();
    public volatile DispatcherListener listener;
    public volatile boolean stopped;

    public HeartbeatClient(IdentityBridge factory, String sdkVersion, File directory, Clock timeline,
            HeartbeatTransport transport) {
        this.factory = factory;
        this.sdkVersion = sdkVersion;
        this.directory = directory;
        this.timeline = timeline;
        this.transport = transport;
        HeartbeatSegmentStore store = new HeartbeatSegmentStore(directory, timeline, metrics);
        this.controller = new HeartbeatSession(timeline, store, transport, new HostBridge3(factory), UUID.randomUUID().toString(), metrics);
        // The session's owner (lite_telemetry_jni) opens first, on the thread every cycle runs on.
        executor.execute(controller::openOwner);
    }

    /** A stopped client takes no more work; its final beat goes to executor directly. */
    public void enqueue(Runnable task) {
        if (stopped) {
            return;
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /** When the last beat was sent (elapsed realtime). */
    public static final class Beat {
        public volatile long elapsedAt;
    }
}
