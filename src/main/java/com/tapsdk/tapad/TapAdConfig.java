/*
 * Holds the network's init settings as final fields filled once from a Builder. Each fluent setter
 * stores one value and returns the builder, and build() hands the builder to the package-private
 * constructor, which copies every field. Any field never set keeps its Java default: 0, null or
 * false.
 */
package com.tapsdk.tapad;

/**
 * The ad network's settings for its init: the media (id, name, key, version), the host's channel and
 * client id, its privacy controller, the aggregation channel with its data, and debug and shake.
 */
public final class TapAdConfig {
    /**
     * Stays 0 when withMediaId is never called, and TapAdManager.init accepts a config only when
     * this is above 0.
     */
    public final long mediaId;
    public final String mediaName;
    public final String mediaKey;
    public final String mediaVersion;
    public final boolean debug;
    public final String gameChannel;
    public final String tapClientId;
    /**
     * The controller is kept by reference, not copied, so later changes inside that object show
     * through this config; it is null when never set.
     */
    public final TapAdCustomController customController;
    public final String aggregationChannel;
    public final String data;
    public final boolean shakeEnabled;

    /**
     * Package-private, so callers elsewhere build a config only through Builder.build().
     */
    TapAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        mediaKey = builder.mediaKey;
        mediaVersion = builder.mediaVersion;
        debug = builder.debug;
        gameChannel = builder.gameChannel;
        tapClientId = builder.tapClientId;
        customController = builder.customController;
        aggregationChannel = builder.aggregationChannel;
        data = builder.data;
        shakeEnabled = builder.shakeEnabled;
    }

    /**
     * The last call for a field wins, and the builder may be built again; each build() makes a
     * separate config holding the values set so far.
     */
    public static final class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private String mediaVersion;
        private boolean debug;
        private String gameChannel;
        private String tapClientId;
        private TapAdCustomController customController;
        private String aggregationChannel;
        private String data;
        private boolean shakeEnabled;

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

        public Builder withMediaVersion(String mediaVersion) {
            this.mediaVersion = mediaVersion;
            return this;
        }

        /**
         * Takes the value rather than switching debug on, so enableDebug(false) turns debug back
         * off; shakeEnabled works the same way.
         */
        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            this.tapClientId = tapClientId;
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            this.customController = customController;
            return this;
        }

        public Builder withAggregationChannel(String aggregationChannel) {
            this.aggregationChannel = aggregationChannel;
            return this;
        }

        public Builder withData(String data) {
            this.data = data;
            return this;
        }

        public Builder shakeEnabled(boolean shakeEnabled) {
            this.shakeEnabled = shakeEnabled;
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
