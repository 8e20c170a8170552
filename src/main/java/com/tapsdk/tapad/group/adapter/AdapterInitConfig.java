/*
 * Gathers a network initializer's inputs into one object built through a single long constructor,
 * with most values final and read by plain getters. Only the effective data and the
 * personalization switch are volatile and are replaced through refreshRuntimeSettings, so readers
 * on other threads see the newest values. The imei, oaid, oaid and sensor switches and location
 * are not stored at all; each of their getters asks the CustomControllerBridge at the time of the
 * call.
 */
package com.tapsdk.tapad.group.adapter;

import com.tapsdk.tapad.TapAdCustomController;

/**
 * What one network's initializer gets: the media's ids, the effective config data, the privacy
 * switches (the controller's answers at build time) and the controller itself for values asked
 * later. Only the effective data and the personalization switch change after init.
 */
public final class AdapterInitConfig {
    private final String mediaId;
    private final String mediaName;
    private final String mediaKey;
    private final String tapClientId;
    private final String gameChannel;
    /**
     * Volatile because refreshRuntimeSettings replaces it after construction while other threads
     * may read it.
     */
    private volatile String data;
    private final long channel;
    private final boolean canUsePhoneState;
    /**
     * Has no getter of its own; it is read only as part of isCanUseCoarseWifiLocation.
     */
    private final boolean canUseWifiState;
    private final boolean canUseWriteExternal;
    private final boolean canGetInstallList;
    private final boolean debug;
    private final boolean canUseAndroidId;
    /**
     * Like the wifi switch, read only through isCanUseCoarseWifiLocation.
     */
    private final boolean canUseLocation;
    private final boolean enableShake;
    private final boolean canUseRecordAudio;
    private final boolean allowShowNotify;
    private final boolean canUseMacAddress;
    private final boolean personalServerAd;
    /**
     * Volatile for the same reason as data; contrast personalServerAd, which stays as built.
     */
    private volatile boolean personalizedAdEnabled;
    private final boolean adxServerAd;
    private final boolean canListenInstall;
    private final int theme;
    private final int directDownloadNetworkType;
    private final boolean supportMultiProcess;
    private final boolean soate;
    /**
     * Asked on every imei, oaid, sensor and location call rather than copied; a null bridge makes
     * those getters throw NullPointerException.
     */
    private final CustomControllerBridge privacy;
    private final TapAdCustomController rawPrivacyController;

    /**
     * Arguments follow field order and many adjacent ones are booleans, so a swapped pair compiles
     * silently; nothing is validated, and the data and personalization switch given here hold
     * until the first refresh.
     */
    public AdapterInitConfig(String mediaId, String mediaName, String mediaKey, String tapClientId, String gameChannel,
                             String data, long channel, boolean canUsePhoneState, boolean canUseWifiState,
                             boolean canUseWriteExternal, boolean canGetInstallList, boolean debug, boolean canUseAndroidId,
                             boolean canUseLocation, boolean enableShake, boolean canUseRecordAudio, boolean allowShowNotify,
                             boolean canUseMacAddress, boolean personalServerAd, boolean personalizedAdEnabled,
                             boolean adxServerAd, boolean canListenInstall, int theme, int directDownloadNetworkType,
                             boolean supportMultiProcess, boolean soate, CustomControllerBridge privacy,
                             TapAdCustomController rawPrivacyController) {
        this.mediaId = mediaId;
        this.mediaName = mediaName;
        this.mediaKey = mediaKey;
        this.tapClientId = tapClientId;
        this.gameChannel = gameChannel;
        this.data = data;
        this.channel = channel;
        this.canUsePhoneState = canUsePhoneState;
        this.canUseWifiState = canUseWifiState;
        this.canUseWriteExternal = canUseWriteExternal;
        this.canGetInstallList = canGetInstallList;
        this.debug = debug;
        this.canUseAndroidId = canUseAndroidId;
        this.canUseLocation = canUseLocation;
        this.enableShake = enableShake;
        this.canUseRecordAudio = canUseRecordAudio;
        this.allowShowNotify = allowShowNotify;
        this.canUseMacAddress = canUseMacAddress;
        this.personalServerAd = personalServerAd;
        this.personalizedAdEnabled = personalizedAdEnabled;
        this.adxServerAd = adxServerAd;
        this.canListenInstall = canListenInstall;
        this.theme = theme;
        this.directDownloadNetworkType = directDownloadNetworkType;
        this.supportMultiProcess = supportMultiProcess;
        this.soate = soate;
        this.privacy = privacy;
        this.rawPrivacyController = rawPrivacyController;
    }

    /**
     * The two values are written one after the other, each volatile on its own; every other value
     * set at construction stays as built.
     */
    public void refreshRuntimeSettings(String data, boolean personalizedAdEnabled) {
        this.data = data;
        this.personalizedAdEnabled = personalizedAdEnabled;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public String getGameChannel() {
        return gameChannel;
    }

    /**
     * The constructor's value until the first refresh, the newest refreshed value after.
     */
    public String getData() {
        return data;
    }

    public long getChannel() {
        return channel;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public boolean isCanUseWriteExternal() {
        return canUseWriteExternal;
    }

    public boolean isCanGetInstallList() {
        return canGetInstallList;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCanUseAndroidId() {
        return canUseAndroidId;
    }

    /** Location, wifi state and MAC address go together: location may come from wifi. */
    public boolean isCanUseCoarseWifiLocation() {
        // True only when both the location and the wifi-state switch were on at build time;
        // location on with wifi off gives false. The MAC address switch plays no part here and is
        // read separately through isCanUseMacAddress.
        return canUseLocation && canUseWifiState;
    }

    public boolean isEnableShake() {
        return enableShake;
    }

    public boolean isCanUseRecordAudio() {
        return canUseRecordAudio;
    }

    public boolean isAllowShowNotify() {
        return allowShowNotify;
    }

    public boolean isCanUseMacAddress() {
        return canUseMacAddress;
    }

    public boolean isPersonalServerAd() {
        return personalServerAd;
    }

    /**
     * Unlike isPersonalServerAd, fixed at build time, this follows the latest
     * refreshRuntimeSettings call.
     */
    public boolean isPersonalizedAdEnabled() {
        return personalizedAdEnabled;
    }

    public boolean isAdxServerAd() {
        return adxServerAd;
    }

    public boolean isCanListenInstall() {
        return canListenInstall;
    }

    public int getTheme() {
        return theme;
    }

    public int getDirectDownloadNetworkType() {
        return directDownloadNetworkType;
    }

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    public boolean isSoate() {
        return soate;
    }

    /**
     * This and the next four getters keep nothing here; each call goes to the bridge.
     */
    public String getImei() {
        return privacy.getImei();
    }

    public String getOaid() {
        return privacy.getOaid();
    }

    public boolean isCanUseOaid() {
        return privacy.isCanUseOaid();
    }

    public boolean isCanUseSensor() {
        return privacy.isCanUseSensor();
    }

    public AdapterLocation getLocation() {
        return privacy.getLocation();
    }

    public TapAdCustomController getRawPrivacyController() {
        return rawPrivacyController;
    }
}
