package com.taptap.instantgame.net;

import com.taptap.instantgame.net.handler.ITapHttpCompress;
import com.taptap.instantgame.net.handler.ITapHttpSign;
import com.taptap.instantgame.net.param.TapHttpJsonParam;
import com.taptap.instantgame.net.param.TapHttpNoBodyParam;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;

/**
 * One module's HTTP client: its domain, timeouts, signing and body compression. get and postJson
 * start a request under a path of the domain; TapHttpCall sends it.
 */
public final class TapHttp {
    public static final Factory Companion = new Factory();

    /**
     * The setting that sends every module's requests to another base address (scheme, host and
     * port, for example http://127.0.0.1:8080) in place of https://domain.
     */
    public static final String BASE_URL_SETTING = "lite.games.base";

    /** Runs on each client's OkHttp builder before it is built; set by GameEngineNetKit.init. */
    private static volatile Function1<? super OkHttpClient.Builder, ?> configClient;

    private final String moduleName;
    private final String moduleVersion;
    private final String domain;
    private final ITapHttpSign signHandler;
    private final ITapHttpCompress compressHandler;
    private final boolean enableAuthorization;
    private final OkHttpClient client;

    private TapHttp(Builder builder) {
        this.moduleName = builder.moduleName;
        this.moduleVersion = builder.moduleVersion;
        this.domain = builder.domain;
        this.signHandler = builder.signHandler;
        this.compressHandler = builder.compressHandler;
        this.enableAuthorization = builder.enableAuthorization;
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeoutMs, TimeUnit.MILLISECONDS);
        Function1<? super OkHttpClient.Builder, ?> config = configClient;
        if (config != null) {
            config.invoke(okBuilder);
        }
        this.client = okBuilder.build();
    }

    /** A GET of path (with the queries added to the param). */
    public TapHttpNoBodyParam get(String path) {
        return new TapHttpNoBodyParam(this, path, "GET");
    }

    /** A POST of path with a JSON body. */
    public TapHttpJsonParam postJson(String path) {
        return new TapHttpJsonParam(this, path);
    }

    /** Scheme, host and port that paths are resolved against: the setting, else https://domain. */
    public String getBaseUrl() {
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null || base.isEmpty()) {
            base = domain.contains("://") ? domain : "https://" + domain;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public ITapHttpSign getSignHandler() {
        return signHandler;
    }

    public ITapHttpCompress getCompressHandler() {
        return compressHandler;
    }

    public boolean getEnableAuthorization() {
        return enableAuthorization;
    }

    /** The class-wide calls, reached as TapHttp.Companion (the companion of Kotlin callers). */
    public static final class Factory {
        private Factory() {
        }

        public Builder newBuilder(String moduleName, String moduleVersion) {
            return new Builder(moduleName, moduleVersion);
        }

        public Function1<? super OkHttpClient.Builder, ?> getConfigClient() {
            return configClient;
        }

        public void setConfigClient(Function1<? super OkHttpClient.Builder, ?> config) {
            configClient = config;
        }
    }

    public static final class Builder {
        private final String moduleName;
        private final String moduleVersion;
        private String domain = "";
        private ITapHttpSign signHandler = ITapHttpSign.NONE;
        private ITapHttpCompress compressHandler = ITapHttpCompress.NONE;
        private boolean enableAuthorization;
        private long connectTimeoutMs = 10000L;
        private long writeTimeoutMs = 10000L;
        private long readTimeoutMs = 10000L;

        Builder(String moduleName, String moduleVersion) {
            this.moduleName = moduleName;
            this.moduleVersion = moduleVersion;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder signHandler(ITapHttpSign signHandler) {
            this.signHandler = signHandler;
            return this;
        }

        public Builder compressHandler(ITapHttpCompress compressHandler) {
            this.compressHandler = compressHandler;
            return this;
        }

        /** The requests carry the host's credentials (see DefaultTapHttpSign). */
        public Builder enableAuthorization() {
            this.enableAuthorization = true;
            return this;
        }

        public Builder connectTimeout(long millis) {
            this.connectTimeoutMs = millis;
            return this;
        }

        public Builder writeTimeout(long millis) {
            this.writeTimeoutMs = millis;
            return this;
        }

        public Builder readTimeout(long millis) {
            this.readTimeoutMs = millis;
            return this;
        }

        public TapHttp build() {
            return new TapHttp(this);
        }
    }
}
