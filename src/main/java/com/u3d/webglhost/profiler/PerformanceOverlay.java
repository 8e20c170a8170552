/*
 * Shows a profiler panel and an optional debug panel with CPU, frame rate, heap and memory figures
 * for the current host. The two toggle methods set per-metric enabled flags and the overlayVisible
 * and debugVisible flags. While either panel is visible, the shared UpdateScheduler runs on one
 * background thread every two seconds. Each run first samples every enabled metric into fields,
 * then posts a UI-thread pass that writes those fields into text views. The debug panel is only
 * reached through debugView, which toggleDebugView sets before debugVisible can become true.
 */
package com.u3d.webglhost.profiler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.R;
import com.u3d.webglhost.version.VersionInfo;

import java.text.DecimalFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PerformanceOverlay {
    /**
     * Three decimals with grouping, so 1234.5 formats as "1,234.500".
     */
    public DecimalFormat preciseFormat = new DecimalFormat("#,##0.000");
    public DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
    public boolean fpsEnabled = false;
    public boolean cpuEnabled = false;
    public boolean heapEnabled = false;
    public boolean memEnabled = false;
    private View debugView;
    private boolean overlayVisible = false;
    private boolean debugVisible = false;
    private View rootView;
    private long lastSampleTime = 0L;
    private long lastCpuTime = 0L;
    private float cpuUsage = 0.0F;
    private ActivityManager activityManager;
    /**
     * A value of -1 means total device memory has not been read yet; sampleMemory replaces it on
     * its first run.
     */
    private float totalMemMb = -1.0F;
    private float pssMb = 0.0F;
    private float memUsagePercent = 0.0F;
    private HeapSnapshot heapSnapshot = new HeapSnapshot();
    private UpdateScheduler scheduler;
    /**
     * Filled in place by the host: index 0 goes to the frameRate view and index 1 to the
     * averageFrameRate view.
     */
    private double[] frameRates = {0.0D, 0.0D};

    @SuppressLint({"ServiceCast"})
    public PerformanceOverlay(Context context) {
        this.rootView = LayoutInflater.from(context).inflate(R.layout.window_profiler, null);
        this.rootView.setClickable(false);
        this.rootView.setFocusable(false);
        // Width 700 pixels and height -2 (WRAP_CONTENT); the third argument is the gravity inside
        // a FrameLayout parent.
        this.rootView.setLayoutParams(new FrameLayout.LayoutParams(700, -2, 21));
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        this.activityManager = ((ActivityManager) context.getSystemService("activity"));
        this.scheduler = new UpdateScheduler();
    }

    // CPU usage in percent of wall time since the previous sample
    private void sampleCpu() {
        long activityRealTimeMs = SystemClock.elapsedRealtime();
        long currentCpuTime = android.os.Process.getElapsedCpuTime();
        // The first call only records a baseline and leaves cpuUsage at its previous value. For
        // example, 500 ms of process CPU over 2000 ms of wall time gives 25%. The result can pass
        // 100% because process CPU time counts every thread.
        if (this.lastSampleTime > 0L) {
            long activityDiffms = activityRealTimeMs - this.lastSampleTime;
            this.cpuUsage = ((float) (currentCpuTime - this.lastCpuTime) * 100.0F / (float) activityDiffms);
        }
        // The baseline survives stop and start, so the first reading after a restart averages over
        // the time the panels were hidden.
        this.lastSampleTime = activityRealTimeMs;
        this.lastCpuTime = currentCpuTime;
    }

    private void sampleFrameRate() {
        // With no current host, frameRates keeps its last values.
        if (Host.getCurrentHost() != null) {
            Host.getCurrentHost().getFrameRate(this.frameRates);
        }
    }

    private void sampleHeap() {
        if (Host.getCurrentHost() != null) {
            Host.getCurrentHost().getHeapSnapshot(this.heapSnapshot);
        }
    }

    private void sampleMemory() {
        // total device memory is read only once
        if (this.totalMemMb == -1.0F) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            this.activityManager.getMemoryInfo(memoryInfo);
            // The division is on the long before the float conversion, in decimal megabytes, so
            // 4,000,000,000 bytes becomes 4000.
            this.totalMemMb = (memoryInfo.totalMem / 1000L / 1000L);
        }
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Total PSS is in kB, so 250,000 kB becomes 250.0 here. Against 4000 total, the next line
        // gives 6.25%.
        this.pssMb = (memoryInfo.getTotalPss() * 1.0F / 1000.0F);
        this.memUsagePercent = (this.pssMb / this.totalMemMb * 100.0F);
    }

    public void refreshMemUsageText() {
        TextView tv = (TextView) this.rootView.findViewById(R.id.memUsage);
        if (tv != null) {
            tv.setText(String.valueOf(this.oneDecimalFormat.format(this.memUsagePercent)).concat("%"));
        }
    }

    public View getView() {
        return this.rootView;
    }

    /**
     * The current visibility picks the direction. Showing turns all four metrics on, and starts
     * the scheduler only if the debug panel is not already keeping it running.
     */
    public void toggleOverlay() {
        if (this.rootView.getVisibility() == View.GONE) {
            this.rootView.setVisibility(View.VISIBLE);
            this.memEnabled = true;
            this.cpuEnabled = true;
            this.fpsEnabled = true;
            this.heapEnabled = true;
            this.overlayVisible = true;
            if (!this.debugVisible) {
                this.scheduler.start();
            }
        } else {
            this.rootView.setVisibility(View.GONE);
            // The debug panel still shows CPU, frame rate and memory, so only heap, which appears
            // only in this panel, is switched off.
            if (this.debugVisible) {
                this.heapEnabled = false;
            } else {
                this.memEnabled = false;
                this.cpuEnabled = false;
                this.fpsEnabled = false;
                this.heapEnabled = false;
            }
            this.overlayVisible = false;
            // The scheduler stops only when neither panel remains visible.
            if (!this.debugVisible) {
                this.scheduler.stop();
            }
        }
    }

    public void shutdownScheduler() {
        if (this.scheduler != null) {
            this.scheduler.shutdown();
        }
    }

    private void refreshFpsText() {
        if (this.overlayVisible) {
            // Only positive rates are written, so a zero reading leaves the previous text in
            // place.
            if (this.frameRates[0] > 0.0D) {
                TextView tv = this.rootView.findViewById(R.id.frameRate);
                tv.setText(this.preciseFormat.format(this.frameRates[0]));
            }
            if (this.frameRates[1] > 0.0D) {
                TextView tv = this.rootView.findViewById(R.id.averageFrameRate);
                tv.setText(this.preciseFormat.format(this.frameRates[1]));
            }
        }
        if ((this.debugVisible) && (this.frameRates[0] > 0.0D)) {
            TextView tv = this.debugView.findViewById(R.id.debug_fps);
            tv.setText(this.preciseFormat.format(this.frameRates[0]));
        }
    }

    /**
     * Visibility of the given view picks the direction, and the view is kept for later refreshes.
     * Heap sampling is never changed here, since the debug panel shows no heap figures.
     */
    public void toggleDebugView(View debugView) {
        if (debugView != this.debugView) {
            this.debugView = debugView;
        }
        if (debugView.getVisibility() == View.GONE) {
            debugView.setVisibility(View.VISIBLE);
            this.memEnabled = true;
            this.fpsEnabled = true;
            this.cpuEnabled = true;
            this.debugVisible = true;
            if (!this.overlayVisible) {
                this.scheduler.start();
            }
            // The commit id is rewritten each time the debug panel is shown.
            refreshCommitId();
        } else {
            debugView.setVisibility(View.GONE);
            // If the overlay is still showing, its metrics stay enabled.
            if (!this.overlayVisible) {
                this.memEnabled = false;
                this.fpsEnabled = false;
                this.cpuEnabled = false;
            }
            this.debugVisible = false;
            if (!this.overlayVisible) {
                this.scheduler.stop();
            }
        }
    }

    public void refreshCpuText() {
        if (this.overlayVisible) {
            TextView tv = this.rootView.findViewById(R.id.cpu);
            if (tv != null) {
                tv.setText(String.valueOf(this.oneDecimalFormat.format(this.cpuUsage)).concat("%"));
            }
        }
        if (this.debugVisible) {
            TextView tv = this.debugView.findViewById(R.id.debug_cpu);
            if (tv != null) {
                tv.setText(String.valueOf(this.oneDecimalFormat.format(this.cpuUsage)).concat("%"));
            }
        }
    }

    public void refreshHeapText() {
        if (this.rootView != null) {
            TextView totalHeapTextView = this.rootView.findViewById(R.id.heapTotalVal);
            // Heap sizes are divided by 1,000,000, so 52,428,800 becomes "52.429MB".
            totalHeapTextView.setText(String.valueOf(this.preciseFormat.format(this.heapSnapshot.m_totalHeapSize * 1.0D / 1000000.0D)).concat("MB"));

            TextView externalMem = this.rootView.findViewById(R.id.v8ExternalMem);
            externalMem.setText(String.valueOf(this.preciseFormat.format(this.heapSnapshot.m_externalMemory * 1.0D / 1000000.0D)).concat("MB"));

        }
    }

    public void refreshMemText() {
        if (this.overlayVisible) {
            TextView tv = this.rootView.findViewById(R.id.mem);

            if (tv != null) {
                DecimalFormat format = new DecimalFormat("#,##0.000");
                // The float's default string form is used, so 250.0 shows as "250.0MB".
                tv.setText(this.pssMb + "MB");
            }
        }

        if (this.debugVisible) {
            TextView tv = this.debugView.findViewById(R.id.debug_memory);
            if (tv != null) {
                DecimalFormat format = new DecimalFormat("#,##0.000");
                tv.setText(this.pssMb + "MB");
            }
        }
    }


    public void setLoadTime(long loadTime) {
        TextView tv = this.rootView.findViewById(R.id.loadTime);
        tv.setText(String.valueOf(loadTime) + " ms");
    }

    private void refreshCommitId() {
        TextView tv = this.debugView.findViewById(R.id.debug_commit_id);
        tv.setText(VersionInfo.getCommitId());
    }

    public class UpdateScheduler {
        /**
         * One thread, so sampling passes never overlap, and each pass finishes sampling before its
         * UI refresh is posted.
         */
        public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        private Future task;
        private Runnable samplingTask = new Runnable() {
            public void run() {
                PerformanceOverlay.UpdateScheduler.this.dispatchSampling();
                PerformanceOverlay.UpdateScheduler.this.refreshOnUiThread();
            }
        };

        private void dispatchSampling() {
            PerformanceOverlay outer = PerformanceOverlay.this;
            if (outer.cpuEnabled) {
                outer.sampleCpu();
            }

            outer = PerformanceOverlay.this;
            if (outer.fpsEnabled) {
                outer.sampleFrameRate();
            }

            outer = PerformanceOverlay.this;
            if (outer.heapEnabled) {
                outer.sampleHeap();
            }

            outer = PerformanceOverlay.this;
            if (outer.memEnabled) {
                outer.sampleMemory();
            }
        }

        public void start() {
            // Once shutdown has run, start and stop do nothing.
            if (null == this.executor || this.executor.isShutdown()) {
                return;
            }
            // The first run is immediate, and each later run starts two seconds after the previous
            // one ends. The task handle is replaced on each start.
            this.task = this.executor.scheduleWithFixedDelay(this.samplingTask, 0L, 2L, TimeUnit.SECONDS);
        }

        public void stop() {
            if (null == this.executor || this.executor.isShutdown()) {
                return;
            }
            // This needs an earlier start, since task is dereferenced. Passing true interrupts a
            // pass that is in progress.
            this.task.cancel(true);
        }

        private void refreshOnUiThread() {
            // The enabled flags are read again on the UI thread, so a panel hidden after sampling
            // skips its refresh.
            Host.runOnUiThread(new Runnable() {
                public void run() {
                    if (PerformanceOverlay.this.cpuEnabled) {
                        PerformanceOverlay.this.refreshCpuText();
                    }
                    if (PerformanceOverlay.this.fpsEnabled) {
                        PerformanceOverlay.this.refreshFpsText();
                    }
                    if (PerformanceOverlay.this.heapEnabled) {
                        PerformanceOverlay.this.refreshHeapText();
                    }
                    if (PerformanceOverlay.this.memEnabled) {
                        PerformanceOverlay.this.refreshMemUsageText();
                        PerformanceOverlay.this.refreshMemText();
                    }
                }
            });
        }

        public void shutdown() {
            if (null == this.executor || this.executor.isShutdown()) {
                return;
            }
            // This is permanent: the executor cannot be restarted, so start has no effect
            // afterwards.
            this.executor.shutdownNow();
        }
    }


}
