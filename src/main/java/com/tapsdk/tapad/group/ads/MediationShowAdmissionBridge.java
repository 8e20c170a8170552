/*
 * Wraps four native show-admission calls (claim, readiness, release and staged transfer) behind
 * static guards that reject null or zero input before native code is reached. Each guard turns any
 * Throwable from native code into a fixed fallback: 0L, -9351, false, or nothing. claimSlot
 * returns -9355 for missing or destroyed ad data, and -9351 for a zero handle or a native failure,
 * so callers can tell the two apart. reportShowRejection sends non-accepted show results as
 * runtime fact 76.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;

import java.util.HashMap;

public abstract class MediationShowAdmissionBridge {
    private static native int nativeClaim(
        long adHandle,
        int adType,
        int showFeedback,
        boolean tryHoldResource
    );

    private static native boolean nativeIsReady(
        long adHandle,
        int adType,
        boolean isFullscreenVideoAd
    );

    private static native boolean nativeRelease(
        long adHandle
    );

    private static native long nativeStageTransfer(
        long adHandle,
        byte[] contextPayload,
        long minLength,
        int isFullscreenVideoAd
    );

    public static long stageTransfer(
        long adHandle,
        byte[] contextPayload,
        long minLength,
        int isFullscreenVideoAd
    ) {
        // Zero handle, null payload or non-positive minLength short-circuit to 0L. A native throw
        // also yields 0L, so 0L means nothing was staged for any of these reasons.
        return adHandle == 0L || contextPayload == null || minLength <= 0L
            ? 0L
            : tryCall(adHandle, contextPayload, minLength, isFullscreenVideoAd);
    }

    public static int claimSlot(
        AdData adData,
        int providerPlacementId,
        int showFeedback,
        boolean tryHoldResource
    ) {
        // && binds tighter than ||, so this reads as null OR (is an AdSessionBase AND destroyed).
        // The destroyed flag is consulted only for AdSessionBase instances.
        return adData == null
            || adData instanceof AdSessionBase && ((AdSessionBase) adData).destroyed.get()
            ? -9355
            : tryClaim(
                adData.nativeHandle.get(),
                providerPlacementId,
                showFeedback,
                tryHoldResource
            );
    }

    public static boolean isReady(
        AdData adData,
        int providerPlacementId,
        boolean isFullscreenVideoAd
    ) {
        // The native check runs only when isFullscreenVideoAd is true, so it always receives true
        // for that flag; any other ad gets false.
        return adData != null
            && isFullscreenVideoAd
            && tryIsReady(
                adData.nativeHandle.get(),
                providerPlacementId,
                isFullscreenVideoAd
            );
    }

    public static void releaseHandle(long adHandle) {
        if (adHandle != 0L) {
            tryRelease(adHandle);
        }
    }

    public static void reportShowRejection(
        AdData adData,
        View adView,
        String invalidReason,
        int showResult
    ) {
        // A showResult of 1 counts as accepted and produces no report.
        if (adData == null || showResult == 1) {
            return;
        }
        try {
            // For invalidReason "x" this gives "show_admission_rejected:x". A null invalidReason
            // makes concat throw, which the catch below swallows, so no report is sent.
            String reason = "show_admission_rejected:".concat(invalidReason);
            HashMap map = NoticeReporter.buildTrackingMap(adData, 0, "", null, adView);
            map.put("invalid_reason", reason);
            map.put("value", Integer.valueOf(showResult));
            MediationRuntimeBridge.reportFacts(76, map);
        } catch (Throwable ignored) {
        }
    }

    private static long tryCall(
        long adHandle,
        byte[] contextPayload,
        long minLength,
        int isFullscreenVideoAd
    ) {
        try {
            return nativeStageTransfer(
                adHandle,
                contextPayload,
                minLength,
                isFullscreenVideoAd
            );
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static int tryClaim(
        long adHandle,
        int providerPlacementId,
        int showFeedback,
        boolean tryHoldResource
    ) {
        // A zero handle yields the same -9351 code as a native failure.
        if (adHandle == 0L) {
            return -9351;
        }
        try {
            return nativeClaim(
                adHandle,
                providerPlacementId,
                showFeedback,
                tryHoldResource
            );
        } catch (Throwable ignored) {
            return -9351;
        }
    }

    private static boolean tryIsReady(
        long adHandle,
        int providerPlacementId,
        boolean isFullscreenVideoAd
    ) {
        if (adHandle == 0L) {
            return false;
        }
        try {
            return nativeIsReady(
                adHandle,
                providerPlacementId,
                isFullscreenVideoAd
            );
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void tryRelease(long adHandle) {
        try {
            nativeRelease(adHandle);
        } catch (Throwable ignored) {
        }
    }

}
