/*
 * Keeps at most one active ScreencastCapture behind a lazily created singleton. It also defines
 * the request and frame-event shapes that the capture fills and serializes with Gson. A start
 * while a capture exists is ignored; stopScreencast shuts the capture down and drops it, so the
 * next start builds a fresh one.
 */
package com.u3d.webglhost.inspector;

import com.u3d.webglhost.log.ULog;

public class Page {

    public static final String TAG = "Host_Inspector";

    private ScreencastCapture screencast;

    public static Page getInstance() {
        return Page.InstanceHolder.getInstance();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single Page is created
     * lazily and exactly once through the JVM's class initialization.
     */
    public static final class InstanceHolder {
        private final static Page instance = new Page();

        private InstanceHolder() {
        }

        public static Page getInstance() {
            return Page.InstanceHolder.instance;
        }
    }

    public void stopScreencast() {
        if (screencast != null) {
            screencast.stopScreencast();
            screencast = null;
        }
    }

    public void startScreencast(String format, int quality, int maxWidth, int maxHeight) {
        StartScreencastRequest params = new StartScreencastRequest();
        params.format = format;
        params.quality = quality;
        params.maxWidth = maxWidth;
        params.maxHeight = maxHeight;
        startScreencast(params);
    }

    public void startScreencast(StartScreencastRequest params) {
        if (params == null) {
            ULog.warn(TAG, "StartScreencastRequest is null");
            return;
        }

        // Only the first start takes effect; changing format, quality or size needs stopScreencast
        // first.
        if (screencast == null) {
            screencast = new ScreencastCapture();
            screencast.startCapture(params);
        }
    }

    public static class StartScreencastRequest {
        public String format;
        public int quality;
        public int maxWidth;
        public int maxHeight;
    }

    public static class ScreencastFrameEvent {
        public String data;
        public ScreencastFrameEventMetadata metadata;
    }

    /**
     * ScreencastCapture sets only pageScaleFactor, the device size and the timestamp (in seconds),
     * so the scroll offsets and offsetTop stay 0 in emitted frames.
     */
    public static class ScreencastFrameEventMetadata {
        public int pageScaleFactor;
        public int deviceWidth;
        public int deviceHeight;
        public int scrollOffsetX;
        public int scrollOffsetY;
        public long timestamp;
        public int offsetTop;
    }
}
