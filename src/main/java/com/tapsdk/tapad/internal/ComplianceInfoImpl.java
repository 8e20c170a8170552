/*
 * Exposes an ad's compliance details by reading string keys from one JSON object. These are the
 * app name and version, the developer, and the privacy, permission, function-description and
 * ad-logo URLs. Each getter returns an empty string when its key is absent.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.ComplianceInfo;

import org.json.JSONObject;

public final class ComplianceInfoImpl implements ComplianceInfo {

    public final JSONObject complianceJson;

    public ComplianceInfoImpl(JSONObject json) {
        // A null input becomes an empty object, so the getters never meet a null field.
        this.complianceJson = json == null ? new JSONObject() : json;
    }

    @Override
    public String getAppVersion() {
        return complianceJson.optString("app_version", "");
    }

    @Override
    public String getAppName() {
        return complianceJson.optString("app_name", "");
    }

    @Override
    public String getDeveloperName() {
        return complianceJson.optString("developer_name", "");
    }

    @Override
    public String getPrivacyUrl() {
        return complianceJson.optString("privacy_url", "");
    }

    @Override
    public String getPermissionUrl() {
        return complianceJson.optString("permission_url", "");
    }

    @Override
    public String getFunctionDescUrl() {
        return complianceJson.optString("function_desc_url", "");
    }

    @Override
    public String getAdLogIconUrl() {
        return complianceJson.optString("ad_logo_url", "");
    }
}
