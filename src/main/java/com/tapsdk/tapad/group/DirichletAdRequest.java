/*
 * Carries one ad request's values from the publisher to the loaders in final fields. Because the
 * constructor is package-private, callers outside the package build requests through Builder,
 * whose setters each return the builder for chaining. Any value not set keeps Java's default of 0
 * or null. Each format reads only the fields it needs, for example the accepted sizes for express
 * ads or the reward fields for reward video.
 */
package com.tapsdk.tapad.group;

/**
 * One ad request: the ad space, and for the formats that use them the accepted sizes, the
 * mini-app id, the query, and the reward with its user and extra data for server-side verification.
 */
public class DirichletAdRequest {
    /**
     * Also used as a map key elsewhere, for example for the preloaded splashes, so two requests
     * with the same spaceId share a slot.
     */
    public final long spaceId;
    public final long minaId;
    public final String query;
    public final String userId;
    public final String extra1;
    public final String rewardName;
    public final int rewardAmount;
    public final int expressViewAcceptedWidth;
    public final int expressViewAcceptedHeight;
    public final int expressImageAcceptedWidth;
    public final int expressImageAcceptedHeight;

    /**
     * Copies each builder value into the final fields once, so setter calls made on the builder
     * after build() do not change this request.
     */
    DirichletAdRequest(Builder builder) {
        spaceId = builder.spaceId;
        minaId = builder.minaId;
        query = builder.query;
        userId = builder.userId;
        extra1 = builder.extra1;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
        expressImageAcceptedWidth = builder.expressImageAcceptedWidth;
        expressImageAcceptedHeight = builder.expressImageAcceptedHeight;
    }

    /**
     * Not thread-safe; each builder should be filled and built on one thread.
     */
    public static class Builder {
        private long spaceId;
        private long minaId;
        private String query;
        private String userId;
        private String extra1;
        private String rewardName;
        private int rewardAmount;
        private int expressViewAcceptedWidth;
        private int expressViewAcceptedHeight;
        private int expressImageAcceptedWidth;
        private int expressImageAcceptedHeight;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withMinaId(long minaId) {
            this.minaId = minaId;
            return this;
        }

        public Builder withQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        /**
         * Sets the width and height together, so a request never holds a width from one call and a
         * height from another.
         */
        public Builder withExpressViewAcceptedSize(int width, int height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withExpressImageAcceptedSize(int width, int height) {
            this.expressImageAcceptedWidth = width;
            this.expressImageAcceptedHeight = height;
            return this;
        }

        /**
         * Performs no validation, so a spaceId of 0 is passed on as it is.
         */
        public DirichletAdRequest build() {
            return new DirichletAdRequest(this);
        }
    }
}
