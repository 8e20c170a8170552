package com.tapsdk.tapad;

/**
 * The compliance facts of an app-install ad that the media must show beside it: the app, its
 * developer and the links to its privacy policy, permissions and features.
 */
public interface ComplianceInfo {
    String getAppVersion();

    String getAppName();

    String getDeveloperName();

    String getPrivacyUrl();

    String getPermissionUrl();

    String getFunctionDescUrl();

    String getAdLogIconUrl();
}
