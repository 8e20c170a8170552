package com.tapsdk.tapad.internal.runtime;

/** Player events the core can register a callback for on a video handle. */
public enum VideoEvent {
    VIDEO_PROGRESS,
    VIDEO_COMPLETE,
    VIDEO_ERROR,
    VIDEO_READY,
    VIDEO_FIRST_FRAME,
    VIDEO_SIZE_CHANGED
}
