/*
 * Collects an ad request's fields through the fluent Builder, whose build() hands itself to the
 * package-private constructor; that constructor copies every field and draws a fresh random UUID
 * as the request id. The second constructor copies an existing request field by field, keeps its
 * id and adds the extra data. toString turns the result into one JSON object and writes null
 * strings as empty ones.
 */
package com.tapsdk.tapad;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One request to the ad network: the ad space, the accepted express size, the mini-app id and
 * query, the reward with its user and extra data, and for a changed ad its count. Each built
 * request gets its own request id; a copy with extra data keeps it.
 */
public class AdRequest {
    /**
     * A new random UUID for each build(). Copies made with extra data reuse it, so a request and
     * its copies share one id.
     */
    public final String requestId;
    public final long spaceId;
    public final long minaId;
    public final String query;
    public final String userId;
    public final String extra1;
    public final String rewardName;
    public final int rewardAmount;
    public final int expressViewAcceptedWidth;
    public final int expressViewAcceptedHeight;
    public final boolean fromChangeAd;
    public final int changeAdTimes;
    /**
     * Null for every built request, since the Builder has no such field; only the copy constructor
     * sets it.
     */
    public final String extra;

    /**
     * Package-private, so other packages get a request only through Builder.build(). Building the
     * same builder twice gives two requests with different ids.
     */
    AdRequest(Builder builder) {
        requestId = UUID.randomUUID().toString();
        spaceId = builder.spaceId;
        minaId = builder.minaId;
        query = builder.query;
        userId = builder.userId;
        extra1 = builder.extra1;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
        fromChangeAd = builder.fromChangeAd;
        changeAdTimes = builder.changeAdTimes;
        extra = null;
    }

    /**
     * Takes every field except extra from request, so request must not be null; extra may be null.
     */
    public AdRequest(AdRequest request, String extra) {
        requestId = request.requestId;
        spaceId = request.spaceId;
        minaId = request.minaId;
        query = request.query;
        userId = request.userId;
        extra1 = request.extra1;
        rewardName = request.rewardName;
        rewardAmount = request.rewardAmount;
        expressViewAcceptedWidth = request.expressViewAcceptedWidth;
        expressViewAcceptedHeight = request.expressViewAcceptedHeight;
        fromChangeAd = request.fromChangeAd;
        changeAdTimes = request.changeAdTimes;
        this.extra = extra;
    }

    /** The request as the JSON the runtime's load call takes. */
    @Override
    public String toString() {
        // JSONObject.put declares JSONException; if one is thrown, the method returns the empty
        // object "{}" instead of passing the exception on.
        try {
            // Example: a request built with only withSpaceId(7) gives space_id 7, mina_id 0, query
            // "", reward_amount 0, accepted_width 0, from_change_ad false and extra "".
            return new JSONObject().put("request_id", requestId).put("space_id", spaceId).put("mina_id", minaId)
                    .put("query", query == null ? "" : query).put("user_id", userId == null ? "" : userId)
                    .put("extra1", extra1 == null ? "" : extra1).put("reward_name", rewardName == null ? "" : rewardName)
                    .put("reward_amount", rewardAmount).put("accepted_width", expressViewAcceptedWidth)
                    .put("accepted_height", expressViewAcceptedHeight).put("from_change_ad", fromChangeAd)
                    .put("change_ad_times", changeAdTimes).put("extra", extra == null ? "" : extra).toString();
        } catch (JSONException unexpected) {
            return "{}";
        }
    }

    /**
     * Unset fields keep Java defaults (0, null, false). Each setter returns this, the last call
     * for a field wins, and the builder stays usable after build().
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
        private boolean fromChangeAd;
        private int changeAdTimes;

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
         * Sets width and height together; there is no setter for one alone.
         */
        public Builder withExpressViewAcceptedSize(int width, int height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withFromChangeAd(boolean fromChangeAd) {
            this.fromChangeAd = fromChangeAd;
            return this;
        }

        public Builder withChangeAdTimes(int changeAdTimes) {
            this.changeAdTimes = changeAdTimes;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
