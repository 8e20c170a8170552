package com.tapsdk.tapad.internal.ionia;

/** The Ionia module's settings as read from the SDK config, before they are fixed in a ModuleConfig. */
public final class ModuleConfigBuilder {
    public boolean enabled;
    public boolean resolveEnabled;
    public boolean enrichEnabled;
    public boolean touchEnabled;
    public boolean sensorWindowEnabled;
    public boolean clickMarkerEnabled;
    public String baseUrl = "";
    public String resolvePath = "";
    public String enrichPath = "";
    public String assetPath = "";
    public String moduleName = "";
    public long signalMask;
    public String sdkVersion = "";
    public String buildHash = "";
    public String version = "";
    public String oaid = "";
    public String oaidStatus = "";
    public String appKey = "";
    public String channel = "";
}
