/*
 * Holds a privacy setting reply: whether authorization is still needed, and the contract name.
 * Companion.obtainResult parses it from a bridge result by reading both fields from the JSON
 * object at args index 0. It falls back to needAuthorization true and a null name, and prints
 * rather than rethrows any parse error.
 */
package com.zaldetia.sdkbridge.authorize;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ResultObject;

public final class PrivacySettingResult {

    /**
     * Static holder for the parser; its private constructor leaves this field as the only
     * instance.
     */
    public static final Companion Companion = new Companion();
    private boolean needAuthorization;
    private String privacyContractName;

    public PrivacySettingResult(boolean needAuthorization, String privacyContractName) {
        this.needAuthorization = needAuthorization;
        this.privacyContractName = privacyContractName;
    }

    public boolean getNeedAuthorization() {
        return this.needAuthorization;
    }

    public String getPrivacyContractName() {
        return this.privacyContractName;
    }

    public void setNeedAuthorization(boolean needAuthorization) {
        this.needAuthorization = needAuthorization;
    }

    public void setPrivacyContractName(String privacyContractName) {
        this.privacyContractName = privacyContractName;
    }

    public static final class Companion {

        private Companion() {
        }

        public PrivacySettingResult obtainResult(ResultObject result) {
            // With this default, a missing or unreadable reply reports that authorization is
            // needed.
            boolean needAuthorization = true;
            String privacyContractName = null;
            try {
                JsonArray args = result.getArgsArray();
                if (null != args) {
                    // Empty args make get(0) throw, and a non-object first argument makes
                    // getAsJsonObject throw. Both land in the catch with the defaults.
                    JsonElement privacySettingArg = args.get(0);
                    if (null != privacySettingArg) {
                        JsonObject privacySetting = privacySettingArg.getAsJsonObject();
                        JsonElement field = privacySetting.get("needAuthorization");
                        if (null != field) {
                            needAuthorization = field.getAsBoolean();
                        }
                    }
                }
                // The second pass re-reads index 0 on its own, so a failure here keeps a
                // needAuthorization already read. For example,
                // {"needAuthorization":false,"privacyContractName":null} gives false and a null
                // name, because getAsString on a JSON null throws.
                if (null != args) {
                    JsonElement privacySettingArg = args.get(0);
                    if (null != privacySettingArg) {
                        JsonObject privacySetting = privacySettingArg.getAsJsonObject();
                        JsonElement field = privacySetting.get("privacyContractName");
                        if (null != field) {
                            privacyContractName = field.getAsString();
                        }
                    }
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
            // Always returns a new object, never null, even after a caught failure.
            return new PrivacySettingResult(needAuthorization, privacyContractName);
        }
    }
}
