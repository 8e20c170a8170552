package com.tapsdk.tapad.internal.runtime;

/** The player holder a video size change is reported for (VideoSizeListener hands it on as is). */
public interface VideoPlayerHolder {
}
