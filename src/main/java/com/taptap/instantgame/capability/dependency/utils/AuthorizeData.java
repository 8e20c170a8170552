/*
 * Holds an authorization triple of key id, MAC key and XUA string, and converts it to and from a
 * JSON object with the keys "authKeyId", "authMacKey" and "authXUA". toJsonString and
 * Companion.fromJsonString use the same key names.
 */
package com.taptap.instantgame.capability.dependency.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.AppLog;

/**
 * 授权数据
 */
public final class AuthorizeData {

    private final String authKeyId;
    private final String authMacKey;
    private final String authXUA;

    /**
     * The arguments are stored as given, with no null check.
     */
    public AuthorizeData(String authKeyId, String authMacKey, String authXUA) {
        this.authKeyId = authKeyId;
        this.authMacKey = authMacKey;
        this.authXUA = authXUA;
    }

    @NonNull
    public final String getAuthKeyId() {
        return authKeyId;
    }

    @NonNull
    public final String getAuthMacKey() {
        return authMacKey;
    }

    @NonNull
    public final String getAuthXUA() {
        return authXUA;
    }

    /**
     * 转换为 Json 字符串
     */
    @NotNull
    public final String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("authKeyId", authKeyId);
        json.put("authMacKey", authMacKey);
        json.put("authXUA", authXUA);
        return json.toString();
    }

    /**
     * 授权数据
     */
    public static final class Companion {

        /**
         * Returns null instead of throwing. An empty string is logged and rejected up front.
         * Malformed JSON or a missing key makes JSONObject throw, which is logged and turned into
         * null. Example: {"authKeyId":"k","authMacKey":"m","authXUA":"x"} gives
         * AuthorizeData("k","m","x"), while the same text without "authXUA" gives null.
         */
        @Nullable
        public final AuthorizeData fromJsonString(@NotNull String dataString) {

            AppLog log = AppLog.DEFAULT;

            if (dataString.length() == 0) {
                log.e("AuthorizeData", "fromJsonString: dataString is empty");
                return null;
            }
            try {
                JSONObject json = new JSONObject(dataString);
                String authKeyId = json.getString("authKeyId");
                String authMacKey = json.getString("authMacKey");
                String authXUA = json.getString("authXUA");
                return new AuthorizeData(authKeyId, authMacKey, authXUA);
            } catch (Exception e) {
                CommonUtils.logError("fromJsonString error: ", e.getMessage(), log, "AuthorizeData");
                return null;
            }
        }

        private Companion() {
        }

    }

    public static final Companion Companion = new Companion();

}
