/*
 * Records how long each launch stage of an H5 load lasts and, on release, stops a render watch
 * injected into the game's WebView. moveToStage closes the current stage by turning its start time
 * into a duration, then starts the next stage; logStageSummary prints the durations, and
 * resetStages clears both maps back to INIT. release acts only while activeOrCanceled is set: it
 * cancels the main-thread runnable and runs a script in the WebView held by weak reference.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.taptap.instantgame.capability.dependency.webview.IGameWebView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Times the stages of an H5 load.
 */
public final class H5LoadProgressMonitor {
    /**
     * Script that puts back the requestAnimationFrame saved under window.__tapH5BlankFps.orig, if
     * there is one, and then clears that global, so the page no longer goes through the watch's
     * frame hook.
     */
    private static final String JS_STOP_FPS = "(function() {\n" +
            "  var h = window.__tapH5BlankFps;\n" +
            "  if (h && h.orig) {\n" +
            "    window.requestAnimationFrame = h.orig;\n" +
            "  }\n" +
            "  window.__tapH5BlankFps = null;\n" +
            "  return 1;\n" +
            "})();";

    public boolean activeOrCanceled;
    public Object webViewOrDownloader;
    public Object taskOrThread;
    public Object stageOrLock;
    public final Object startTimesOrGate;
    public final Object durationsOrPreparer;
    public Object handlerOrPlan;
    public final Object pollerOrSession;
    public long startMs;
    public long lengthMs;
    public boolean busy;
    /** When the load began (ms), for the load's total time. */
    public long startTime;
    /**
     * The blank-screen watch's generation: each new watch takes the next one, and a sample answer
     * from an older watch is dropped.
     */
    public long endPositionMs;

    public H5LoadProgressMonitor() {
        this.stageOrLock = LaunchStage.INIT;
        this.startTimesOrGate = new LinkedHashMap<>();
        this.durationsOrPreparer = new LinkedHashMap<>();
        // Bound to the main looper, so anything posted here runs on the UI thread; release removes
        // the runnable created below from this handler.
        this.handlerOrPlan = new Handler(Looper.getMainLooper());
        this.pollerOrSession = new TaskRunnable3(this, 13);
    }

    /** Starts the stage timings over, from INIT. */
    public void resetStages() {
        ((LinkedHashMap) startTimesOrGate).clear();
        ((LinkedHashMap) durationsOrPreparer).clear();
        stageOrLock = LaunchStage.INIT;
        startTime = 0L;
    }

    public void logStageSummary() {
        ContainerLog.channel.i("H5LoadProgressMonitor", "=== H5 Load Stage Summary ===");
        // Walks stages in enum declaration order, not map entry order, and skips any stage not yet
        // left, such as the current one, which has no duration.
        for (LaunchStage stage : LaunchStage.values()) {
            Long duration = (Long) ((LinkedHashMap) durationsOrPreparer).get(stage);
            if (duration != null) {
                ContainerLog.channel.i("H5LoadProgressMonitor",
                    stage.name() + ": " + duration + "ms");
            }
        }
        ContainerLog.channel.i("H5LoadProgressMonitor", "===========================");
    }

    public void moveToStage(LaunchStage newStage, int progress) {
        LinkedHashMap startTimes = (LinkedHashMap) startTimesOrGate;
        long now = System.currentTimeMillis();
        LaunchStage currentStage = (LaunchStage) stageOrLock;
        // Moving to the stage that is already current records no duration and only restarts its
        // start time. Example: INIT starts at 1000 and moveToStage runs at 1400, so INIT is stored
        // as 400ms.
        if (currentStage != newStage) {
            Long startTime = (Long) startTimes.get(currentStage);
            if (startTime != null) {
                long duration = now - startTime;
                ((LinkedHashMap) durationsOrPreparer).put(currentStage, duration);
                ContainerLog.channel.d("H5LoadProgressMonitor",
                    "Stage " + currentStage.name() + " completed in " + duration + "ms");
            }
        }
        stageOrLock = newStage;
        startTimes.put(newStage, now);

        ContainerLog.channel.d("H5LoadProgressMonitor",
            "Moved to stage: " + newStage.name() + ", progress: " + progress + "%");
    }

    public void release() {
        // Does nothing unless active, and the flag is cleared first, so a second call is a no-op.
        if (this.activeOrCanceled) {
            this.activeOrCanceled = false;
            this.busy = false;
            this.taskOrThread = null;
            ((Handler) this.handlerOrPlan).removeCallbacks((TaskRunnable3) this.pollerOrSession);
            Reference webViewRef = (WeakReference) this.webViewOrDownloader;
            IGameWebView webView = webViewRef != null ? (IGameWebView) webViewRef.get() : null;
            this.webViewOrDownloader = null;
            if (webView != null) {
                // The reference is dropped before the script runs, and a failed script call is
                // only logged, not rethrown.
                try {
                    webView.evaluateJavascript(JS_STOP_FPS, null);
                } catch (Throwable th) {
                    ContainerLog.channel.e("H5LoadProgressMonitor", "Failed to stop WebView render monitor", th);
                }
            }
        }
    }

    public void logProgress(int progress) {
        ContainerLog.channel.v("H5LoadProgressMonitor",
            "Stage " + ((LaunchStage) stageOrLock).name() + " progress: " + progress + "%");
    }
}
