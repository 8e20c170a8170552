/*
 * Carries the parameters a mini game is launched with. It is assembled through the nested Builder
 * and can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the seven fields in one fixed order, and CREATOR calls that constructor to
 * rebuild the object. There are no setters, so values change only when a new instance is built or
 * unparceled.
 */
package com.u3d.webglhost.runtime;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MiniGameLaunchOption implements Parcelable {
    /**
     * Android uses this to recreate instances from a Parcel, either singly or as typed arrays.
     */
    public static final Parcelable.Creator<MiniGameLaunchOption> CREATOR = new Parcelable.Creator<MiniGameLaunchOption>() {
        @Override
        public MiniGameLaunchOption createFromParcel(Parcel parcel) {
            return new MiniGameLaunchOption(parcel);
        }

        @Override
        public MiniGameLaunchOption[] newArray(int size) {
            return new MiniGameLaunchOption[size];
        }
    };
    /**
     * Assigned only in the two constructors. Ints left unset in the Builder stay 0, and strings
     * and the query stay null.
     */
    private int scene;
    private Bundle query;
    private String shareTicket;
    private String appId;
    private String extraData;
    private int chatType;
    private String apiCategory;

    public int describeContents() {
        // 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    public String getApiCategory() {
        return apiCategory;
    }

    public String getAppId() {
        return appId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getExtraData() {
        return extraData;
    }

    public Bundle getQuery() {
        // Returns the stored Bundle itself, which is null if the builder never set or added a
        // query.
        return query;
    }

    public int getScene() {
        return scene;
    }

    public String getShareTicket() {
        return shareTicket;
    }

    /**
     * The write order must match the reads in the Parcel constructor field for field. Swapping two
     * string writes would silently exchange those values on the receiving side. The flags argument
     * is not used.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.scene);
        parcel.writeBundle(this.query);
        parcel.writeString(this.shareTicket);
        parcel.writeString(this.appId);
        parcel.writeString(this.extraData);
        parcel.writeInt(this.chatType);
        parcel.writeString(this.apiCategory);
    }

    /**
     * Each setter returns this so that calls can be chained, and build can be called more than
     * once.
     */
    public static class Builder {
        private int scene;
        private Bundle query;
        private String shareTicket;
        private String appId;
        private String extraData;
        private int chatType;
        private String apiCategory;

        public Builder() {
        }

        /**
         * Creates the bundle on first use and otherwise adds to whichever bundle is already set,
         * including one passed to query(). Calling query() afterwards replaces it, so
         * addQueryParameter("a", "1").query(b) loses "a".
         */
        public Builder addQueryParameter(String key, String value) {
            if (this.query == null) {
                this.query = new Bundle();
            }
            this.query.putString(key, value);
            return this;
        }

        public Builder apiCategory(String apiCategory) {
            this.apiCategory = apiCategory;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public MiniGameLaunchOption build() {
            // The built option shares the builder's query Bundle by reference, so a later
            // addQueryParameter on this builder also shows up in options already built.
            return new MiniGameLaunchOption(this);
        }

        public Builder chatType(int chatType) {
            this.chatType = chatType;
            return this;
        }

        public Builder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder query(Bundle bundle) {
            this.query = bundle;
            return this;
        }

        public Builder scene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder shareTicket(String shareTicket) {
            this.shareTicket = shareTicket;
            return this;
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: int, bundle, three strings,
     * int, string.
     */
    public MiniGameLaunchOption(Parcel parcel) {
        this.scene = parcel.readInt();
        this.query = parcel.readBundle();
        this.shareTicket = parcel.readString();
        this.appId = parcel.readString();
        this.extraData = parcel.readString();
        this.chatType = parcel.readInt();
        this.apiCategory = parcel.readString();
    }

    private MiniGameLaunchOption(Builder builder) {
        this.scene = builder.scene;
        this.query = builder.query;
        this.shareTicket = builder.shareTicket;
        this.appId = builder.appId;
        this.extraData = builder.extraData;
        this.chatType = builder.chatType;
        this.apiCategory = builder.apiCategory;
    }

}
