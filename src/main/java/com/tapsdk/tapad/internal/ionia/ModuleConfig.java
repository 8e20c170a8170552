package com.tapsdk.tapad.internal.ionia;

/**
 * The Ionia security module's settings (switches, base-info endpoints, module and asset, signal
 * mask, SDK identity), with the identifiers a request carries once filled in.
 */
public final class ModuleConfig {
    /** The runtime signal bits, which only a live, enabled module may carry. */
    private static final long RUNTIME_SIGNAL_BITS = 0xc0000L;

    public final boolean enabled;
    public final boolean resolveEnabled;
    public final boolean enrichEnabled;
    public final boolean touchEnabled;
    public final boolean sensorWindowEnabled;
    public final boolean clickMarkerEnabled;
    public final String baseUrl;
    public final String resolvePath;
    public final String enrichPath;
    public final String assetPath;
    public final String moduleName;
    public final long signalMask;
    public final String sdkVersion;
    public final String buildHash;
    public final String version;
    public final String oaid;
    public final String oaidStatus;
    public final String appKey;
    public final String channel;

    public ModuleConfig(ModuleConfigBuilder builder) {
        enabled = builder.enabled;
        resolveEnabled = builder.resolveEnabled;
        enrichEnabled = builder.enrichEnabled;
        touchEnabled = builder.touchEnabled;
        sensorWindowEnabled = builder.sensorWindowEnabled;
        clickMarkerEnabled = builder.clickMarkerEnabled;
        baseUrl = builder.baseUrl;
        resolvePath = builder.resolvePath;
        enrichPath = builder.enrichPath;
        assetPath = builder.assetPath;
        moduleName = builder.moduleName;
        signalMask = builder.signalMask;
        sdkVersion = builder.sdkVersion;
        buildHash = builder.buildHash;
        version = builder.version;
        oaid = builder.oaid;
        oaidStatus = builder.oaidStatus;
        appKey = builder.appKey;
        channel = builder.channel;
    }

    /** The same settings carrying a request's identifiers (null reads as ""). */
    public ModuleConfig withIdentifiers(String oaid, String oaidStatus, String appKey, String channel) {
        ModuleConfigBuilder builder = toBuilder();
        builder.oaid = oaid == null ? "" : oaid;
        builder.oaidStatus = oaidStatus == null ? "" : oaidStatus;
        builder.appKey = appKey == null ? "" : appKey;
        builder.channel = channel == null ? "" : channel;
        return new ModuleConfig(builder);
    }

    /**
     * The enrich request body. Format not in the first commit: reports unavailable (throws; the
     * enrich loop catches it and returns no device token).
     */
    public byte[] buildEnrichBody(int refreshCount, int attempt, long elapsedRealtime, byte[] pendingToken,
            String duration, long currentTimeMillis, String changescheck) {
        throw new PayloadFormatException("enrich body format not in the first commit: unavailable");
    }

    /**
     * The resolve request body. Format not in the first commit: reports unavailable (throws; the
     * resolve loop catches it and returns no eid).
     */
    public String toJson() {
        throw new PayloadFormatException("resolve body format not in the first commit: unavailable");
    }

    /** The mask a module gets: the runtime signal bits only while enabled. */
    public static long deriveMask(long mask, boolean enabled) {
        return enabled ? mask : mask & ~RUNTIME_SIGNAL_BITS;
    }

    private ModuleConfigBuilder toBuilder() {
        ModuleConfigBuilder builder = new ModuleConfigBuilder();
        builder.enabled = enabled;
        builder.resolveEnabled = resolveEnabled;
        builder.enrichEnabled = enrichEnabled;
        builder.touchEnabled = touchEnabled;
        builder.sensorWindowEnabled = sensorWindowEnabled;
        builder.clickMarkerEnabled = clickMarkerEnabled;
        builder.baseUrl = baseUrl;
        builder.resolvePath = resolvePath;
        builder.enrichPath = enrichPath;
        builder.assetPath = assetPath;
        builder.moduleName = moduleName;
        builder.signalMask = signalMask;
        builder.sdkVersion = sdkVersion;
        builder.buildHash = buildHash;
        builder.version = version;
        builder.oaid = oaid;
        builder.oaidStatus = oaidStatus;
        builder.appKey = appKey;
        builder.channel = channel;
        return builder;
    }
}
