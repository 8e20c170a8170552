package com.u3d.webglhost.runtime.listener;

public interface OnReportPerformanceListener {
    void onReportPerformance(String message);
}
