package com.u3d.webglhost.profiler.performanceReporter.metrics;

/**
 * One launch step, reported as JSON to the app's performance listener.
 */
public class LaunchMetric {
    public final String name;
    public final int value;
    public final String detail;

    public LaunchMetric(String name, int value, String detail) {
        this.name = name;
        this.value = value;
        this.detail = detail;
    }
}
