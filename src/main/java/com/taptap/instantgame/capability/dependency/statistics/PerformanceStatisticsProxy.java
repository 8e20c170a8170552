/*
 * Singleton that forwards every IPerformanceStatistics call to one implementation stored in a
 * static field by init. Any call made before init throws IllegalStateException. The getters also
 * throw that exception when the implementation returns null, so callers never receive null.
 */
package com.taptap.instantgame.capability.dependency.statistics;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class PerformanceStatisticsProxy implements IPerformanceStatistics {
    private PerformanceStatisticsProxy() {
    }

    /**
     * Static, so every caller of INSTANCE shares one implementation; init replaces it, and because
     * init rejects null it cannot be cleared.
     */
    private static IPerformanceStatistics performance;

    public final void init(IPerformanceStatistics impl) {
        Intrinsics.checkNotNullParameter(impl, "impl");
        // Storing the proxy itself would make each forwarding method call itself without end and
        // overflow the stack.
        if (impl instanceof PerformanceStatisticsProxy) {
            throw new IllegalArgumentException("PerformanceStatisticsProxy cannot be initialized with itself");
        }
        performance = impl;
    }

    @Override
    public boolean isCollectionPackage() {
        // Read once into a local, so a concurrent init cannot change the target between the check
        // and the call.
        IPerformanceStatistics statistics = performance;
        if (statistics == null) {
            throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
        }
        return statistics.isCollectionPackage();
    }

    @Override
    public boolean isPerformanceReport() {
        IPerformanceStatistics statistics = performance;
        if (statistics == null) {
            throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
        }
        return statistics.isPerformanceReport();
    }

    @Override
    public String getPerformanceSessionId() {
        IPerformanceStatistics statistics = performance;
        if (statistics != null) {
            String sessionId = statistics.getPerformanceSessionId();
            // A null session id from the implementation ends in the same exception and message as
            // a missing implementation.
            if (sessionId != null) {
                return sessionId;
            }
        }

        throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
    }

    @Override
    public void reportGameLaunch(Context context, LaunchOption launchOption, long time) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(launchOption, "launchOption");
        IPerformanceStatistics statistics = performance;
        if (statistics == null) {
            throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
        }
        if (statistics != null) {
            statistics.reportGameLaunch(context, launchOption, time);
        }
    }

    @Override
    public void putNetworkStartTime(Context context, String requestId, long startTime) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        Unit result;
        IPerformanceStatistics statistics = performance;
        if (statistics != null) {
            statistics.putNetworkStartTime(context, requestId, startTime);
            // Unit only marks that the call was forwarded, so the check below can throw when
            // no implementation exists.
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        // Without this check, a missing implementation would make the call silently do nothing
        // instead of failing like the other methods.
        if (result == null) {
            throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
        }
    }

    @Override
    public Long getNetworkStartTime(Context context, String requestId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        IPerformanceStatistics statistics = performance;
        if (statistics != null) {
            Long startTime = statistics.getNetworkStartTime(context, requestId);
            // A null start time from the implementation is turned into an IllegalStateException
            // despite the nullable Long return type.
            if (startTime != null) {
                return startTime;
            }
        }

        throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
    }

    @Override
    public Long getOptionTime(Context context, int code) {
        Intrinsics.checkNotNullParameter(context, "context");
        IPerformanceStatistics statistics = performance;
        if (statistics != null) {
            Long optionTime = statistics.getOptionTime(context, code);
            // As with getNetworkStartTime, a null result from the implementation throws rather
            // than being returned.
            if (optionTime != null) {
                return optionTime;
            }
        }

        throw new IllegalStateException("PerformanceStatisticsProxy is not initialized");
    }

    /**
     * Sole instance; the private constructor prevents others, and init is called on this object.
     */
    public static final PerformanceStatisticsProxy INSTANCE = new PerformanceStatisticsProxy();
}
