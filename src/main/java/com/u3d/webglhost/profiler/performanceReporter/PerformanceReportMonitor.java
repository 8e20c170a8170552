/*
 * Collects process CPU and memory samples on a background thread once a second and queues them
 * until a caller drains the queue for an average. Sampling starts in the constructor. The CPU
 * baseline lives in atomic fields so that each sample measures only the time since the one before.
 */
package com.u3d.webglhost.profiler.performanceReporter;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceReportMonitor {
    private final AtomicLong lastWallTime = new AtomicLong(0L);
    private final AtomicLong lastCpuTime = new AtomicLong(0L);
    private final ConcurrentLinkedQueue<JavaMonitorPerf> samples = new ConcurrentLinkedQueue<>();
    private final Sampler sampler;

    public PerformanceReportMonitor(boolean cpu, boolean mem) {
        this.sampler = new Sampler(cpu, mem);
        this.sampler.start();
    }

    // Averages and drains all samples collected since the last call
    public JavaMonitorPerf getEpochAvgPerf() {
        float sum1 = 0.0F;
        float sum2 = 0.0F;
        int count = 0;

        // poll removes each sample, so each one counts in exactly one average. For example, (20,
        // 100000) and (40, 120000) give (30, 110000).
        for(JavaMonitorPerf perf = this.samples.poll(); perf != null; perf = this.samples.poll()) {
            sum1 += perf.getCpuUsage();
            sum2 += perf.getMemoryInfo();
            ++count;
        }

        // If nothing was queued since the last call, the result is all zeros.
        return count == 0 ? new JavaMonitorPerf(0.0F, 0.0F) : new JavaMonitorPerf(sum1 / (float)count, sum2 / (float)count);
    }

    public void stopUpdating() {
        this.sampler.stop();
    }

    private float sampleCpuUsage() {
        long now = SystemClock.elapsedRealtime();
        long cpuNow = android.os.Process.getElapsedCpuTime();
        // getAndSet returns the old baseline and stores the new one in a single step.
        long lastWall = this.lastWallTime.getAndSet(now);
        long lastCpu = this.lastCpuTime.getAndSet(cpuNow);
        // The first sample, and any sample with no wall time elapsed, report 0.
        if (lastWall > 0L) {
            long diffWall = now - lastWall;
            long diffCpu = cpuNow - lastCpu;
            if (diffWall > 0L) {
                return (float)diffCpu * 100.0F / (float)diffWall;
            }
        }

        return 0.0F;
    }

    // Total PSS in kB
    private float sampleMemoryKb() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // No conversion is made, so the value stays in kB.
        return (float)info.getTotalPss();
    }

    public class Sampler {
        private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        private boolean sampleCpu;
        private boolean sampleMemory;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public Sampler(boolean sampleCpu, boolean sampleMemory) {
            this.sampleCpu = sampleCpu;
            this.sampleMemory = sampleMemory;
        }

        private void takeSample() {
            float cpu = 0.0F;
            float mem = 0.0F;
            if (this.sampleCpu) {
                cpu = PerformanceReportMonitor.this.sampleCpuUsage();
            }

            if (this.sampleMemory) {
                mem = PerformanceReportMonitor.this.sampleMemoryKb();
            }

            PerformanceReportMonitor.this.samples.add(new JavaMonitorPerf(cpu, mem));
        }

        public void stop() {
            // A running sample may still finish, and queued samples stay available to
            // getEpochAvgPerf.
            this.scheduler.shutdown();
            // No shown code posts to this handler, so this only clears the main looper queue of
            // its callbacks.
            this.mainHandler.removeCallbacksAndMessages(null);
        }

        public void start() {
            // The first sample is taken after 10 ms and then at a fixed rate of once per second.
            // Disabled metrics are queued as 0.
            this.scheduler.scheduleAtFixedRate(this::takeSample, 10L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    public static class JavaMonitorPerf {
        private final float cpuUsage;
        private final float memoryInfo;

        public JavaMonitorPerf(float cpuUsage, float memoryInfo) {
            this.cpuUsage = cpuUsage;
            this.memoryInfo = memoryInfo;
        }

        public float getCpuUsage() {
            return this.cpuUsage;
        }

        public float getMemoryInfo() {
            return this.memoryInfo;
        }
    }
}
