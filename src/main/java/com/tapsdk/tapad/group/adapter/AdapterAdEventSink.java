package com.tapsdk.tapad.group.adapter;

import android.view.View;

import java.util.Map;

/**
 * Where an adapter session reports what its network's ad does. Every event has an empty default,
 * so a sink overrides only the events it follows; NONE drops them all (a session's sink before
 * one is set).
 */
public interface AdapterAdEventSink {
    AdapterAdEventSink NONE = new AdapterAdEventSink() {
    };

    default void onShow(View view) {
    }

    default void onClick(View view) {
    }

    default void onClose() {
    }

    default void onSkip() {
    }

    default void onVideoComplete(long durationMillis) {
    }

    default void onRenderSuccess(View view, float width, float height) {
    }

    default void onRenderFailure(View view, int code, String message) {
    }

    default void onRewardVerify(boolean rewardVerified, int rewardAmount, String rewardName, int errorCode, String errorMessage) {
    }

    default void onRewardVerificationObserved(Map<String, Object> summary) {
    }

    default void onDownloadStart(long totalBytes, String fileName, String appName) {
    }

    default void onDownloadPause(long totalBytes, long totalBytesAgain, long currentBytes, String fileName, String appName) {
    }

    default void onDownloadFailure(long totalBytes, long totalBytesAgain, long currentBytes, String fileName, String appName, int code, String message) {
    }

    default void onDownloadComplete(long totalBytes, long currentBytes, String fileName, String appName) {
    }

    default void onInstalled(long totalBytes, String fileName, String appName) {
    }
}
