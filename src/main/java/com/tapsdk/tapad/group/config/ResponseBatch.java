package com.tapsdk.tapad.group.config;

import java.util.List;

/** The native registry's answer: the steps to take and its counts of networks done so far. */
public final class ResponseBatch {
    public final List<AdapterOp> operations;
    public final int initializedCount;
    public final int failedCount;
    public final int skippedCount;
    public final boolean finished;

    public ResponseBatch(List<AdapterOp> operations, int initializedCount, int failedCount, int skippedCount, boolean finished) {
        this.operations = operations;
        this.initializedCount = initializedCount;
        this.failedCount = failedCount;
        this.skippedCount = skippedCount;
        this.finished = finished;
    }
}
