/*
 * An immutable holder of seven strings, each set once in the constructor and read through its own
 * getter, with nothing checked, so a null passed in comes back as null.
 */
package com.tapsdk.tapad.group.adapter;

/** The app-download facts an ad must show (name, version, developer, privacy and permission pages). */
public final class AdapterAppComplianceInfo {
    /**
     * A shared instance whose every field is the empty string, so none of its getters returns
     * null.
     */
    public static final AdapterAppComplianceInfo EMPTY = new AdapterAppComplianceInfo("", "", "", "", "", "", "");

    private final String appName;
    private final String appVersion;
    private final String developerName;
    private final String privacyUrl;
    private final String functionDescUrl;
    private final String permissionUrl;
    private final String adLogoIconUrl;

    /**
     * All seven arguments are strings, so a swapped pair still compiles; privacy comes before
     * function description, then permission, then the logo icon.
     */
    public AdapterAppComplianceInfo(String appName, String appVersion, String developerName, String privacyUrl,
                                    String functionDescUrl, String permissionUrl, String adLogoIconUrl) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developerName = developerName;
        this.privacyUrl = privacyUrl;
        this.functionDescUrl = functionDescUrl;
        this.permissionUrl = permissionUrl;
        this.adLogoIconUrl = adLogoIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getFunctionDescUrl() {
        return functionDescUrl;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getAdLogoIconUrl() {
        return adLogoIconUrl;
    }
}
