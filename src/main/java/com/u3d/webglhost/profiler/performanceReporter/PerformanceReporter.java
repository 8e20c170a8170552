/*
 * Stores which performance metrics the host should report and sends launch metrics and raw
 * messages to a listener. Both send methods queue their call on the executor from
 * MainThreadHelper, so the listener never runs on the caller's stack. configure also asks the host
 * to start its monitor, and passes memory before cpu.
 */
package com.u3d.webglhost.profiler.performanceReporter;

import com.google.gson.Gson;
import com.u3d.webglhost.Host;
import com.u3d.webglhost.StringBuilderHelper;
import com.u3d.webglhost.profiler.performanceReporter.metrics.LaunchMetric;
import com.u3d.webglhost.runtime.listener.OnReportPerformanceListener;
import com.u3d.webglhost.util.MainThreadHelper;

import java.util.concurrent.ExecutorService;

public class PerformanceReporter {
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;
    public static final int CODE_1008 = 1008;
    public static final int CODE_1009 = 1009;
    public static final int CODE_1010 = 1010;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1012 = 1012;
    public static final int CODE_1013 = 1013;
    public static final int CODE_1014 = 1014;
    public static final int CODE_1015 = 1015;
    public static final int CODE_1016 = 1016;
    public static final int CODE_1017 = 1017;
    public static final int CODE_1018 = 1018;
    public static final int CODE_1019 = 1019;
    public static final int CODE_1020 = 1020;
    public static final int CODE_1021 = 1021;
    public static final int CODE_1022 = 1022;

    public static final int CODE_1023 = 1023;
    public static final int CODE_1024 = 1024;
    public static final int CODE_1025 = 1025;
    public static final int CODE_1101 = 1101;
    public static final int CODE_1102 = 1102;
    public static final int CODE_1103 = 1103;
    public static final int CODE_1104 = 1104;
    public static final int CODE_1105 = 1105;
    public static final int CODE_1106 = 1106;
    @Deprecated
    public static final int CODE_1107 = 1107;
    public static final int CODE_1301 = 1301;
    private boolean cpuEnabled = false;
    private boolean memEnabled = false;
    private boolean heapEnabled = false;
    private boolean fpsEnabled = false;
    private boolean jankEnabled = false;
    private boolean startupEnabled = false;
    /**
     * Defaults to 5000. configure overwrites it with its interval argument, and this class itself
     * never reads it.
     */
    private double sampleIntervalMs = 5000;
    private final OnReportPerformanceListener listener;
    private final ExecutorService executor;

    public PerformanceReporter(OnReportPerformanceListener listener) {
        this.listener = listener;
        this.executor = MainThreadHelper.getExecutor();
    }

    public void configure(Host host, boolean cpu, boolean memory, boolean heap, boolean fps, boolean jank, boolean startup, double interval) {
        this.cpuEnabled = cpu;
        this.memEnabled = memory;
        this.heapEnabled = heap;
        this.fpsEnabled = fps;
        this.jankEnabled = jank;
        this.startupEnabled = startup;
        this.sampleIntervalMs = interval;
        if (host != null) {
            // The argument order is memory first, then cpu, which is the reverse of this method's
            // own parameters.
            host.initPerfReportMonitor(memory, cpu);
        }
    }

    public void reportLaunchMetric(final int id, final int value, final String detail) {
        this.executor.execute(new Runnable() {
            public void run() {
                // An id of 12 becomes the name "launch.12", wrapped with value and detail into a
                // LaunchMetric and serialized by a new Gson instance into the JSON string the
                // listener receives.
                PerformanceReporter.this.listener.onReportPerformance(new Gson().toJson(new LaunchMetric(
                        StringBuilderHelper.create("launch.")
                                .append(id)
                                .toString(),value, detail)));
            }
        });
    }

    public void reportMessage(final String message) {
        this.executor.execute(new Runnable() {
            public void run() {
                // The message goes through unchanged, with no JSON wrapping.
                PerformanceReporter.this.listener.onReportPerformance(message);
            }
        });
    }
}
