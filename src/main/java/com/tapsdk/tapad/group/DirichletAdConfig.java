package com.tapsdk.tapad.group;

/**
 * The media's SDK settings for DirichletSdk.init: its TapAD media id, name and 64-character media
 * key, TapTap client id, game channel, extra data, debug switch, shake switch, privacy controller,
 * and how long init may take before it fails.
 */
public class DirichletAdConfig {
    public final long mMediaId;
    public final String mMediaName;
    public final String mMediaKey;
    public final String mTapClientId;
    public final String gameChannel;
    public final String data;
    public final boolean mIsDebug;
    public final boolean shakeEnabled;
    public final DirichletAdCustomController mCustomController;
    public final long initTimeoutMs;
    /**
     * Stage timeouts the runtime is started with. The config stage's default keeps the runtime's
     * watchdog at its 45 s start value (config + 10 s); 0 leaves a stage to the core's own limit.
     */
    public final int configTimeoutMs = 35_000;
    public final int biddingTimeoutMs = 0;
    public final int waterfallTimeoutMs = 0;
    public final int adNetworkTimeoutMs = 0;
    /** Third-party networks are initialized when the core schedules them, not all at start. */
    public final boolean forceEagerThirdPartyInitialization = false;

    DirichletAdConfig(Builder builder) {
        mMediaId = builder.mediaId;
        mMediaName = builder.mediaName;
        mMediaKey = builder.mediaKey;
        mTapClientId = builder.tapClientId;
        gameChannel = builder.gameChannel;
        data = builder.data;
        mIsDebug = builder.debug;
        shakeEnabled = builder.shakeEnabled;
        mCustomController = builder.customController;
        initTimeoutMs = builder.initTimeoutMs;
    }

    public static class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private String tapClientId;
        private String gameChannel;
        private String data;
        private boolean debug;
        private boolean shakeEnabled = true;
        // Every permission allowed unless the media restricts it.
        private DirichletAdCustomController customController = new DirichletAdCustomController() {
        };
        private long initTimeoutMs;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            this.tapClientId = tapClientId;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;
            return this;
        }

        public Builder withData(String data) {
            this.data = data;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder shakeEnabled(boolean shakeEnabled) {
            this.shakeEnabled = shakeEnabled;
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController customController) {
            if (customController != null) {
                this.customController = customController;
            }
            return this;
        }

        /** 0 or less: init waits for its result however long it takes. */
        public Builder withInitTimeoutMs(long initTimeoutMs) {
            this.initTimeoutMs = initTimeoutMs;
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
