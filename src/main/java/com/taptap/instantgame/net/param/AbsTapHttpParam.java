package com.taptap.instantgame.net.param;

import com.taptap.instantgame.net.TapHttp;
import com.taptap.instantgame.net.handler.TapHttpBackoff;

import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * One request under construction: its path, method, queries and headers, and the waits between
 * its attempts. The subclass adds the body and builds the OkHttp request.
 */
public abstract class AbsTapHttpParam<T extends AbsTapHttpParam<T>> {
    private final TapHttp tapHttp;
    private final String path;
    private final String method;
    private final LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headerParams = new LinkedHashMap<>();
    private final TapHttpBackoff backoffHandler = new TapHttpBackoff();

    protected AbsTapHttpParam(TapHttp tapHttp, String path, String method) {
        this.tapHttp = tapHttp;
        this.path = path;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public final T addQuery(String key, String value) {
        queryParams.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T addHeader(String key, String value) {
        headerParams.put(key, value);
        return (T) this;
    }

    public final Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public final Map<String, String> getQueryParams() {
        return queryParams;
    }

    public final String getMethod() {
        return method;
    }

    public final TapHttpBackoff getBackoffHandler() {
        return backoffHandler;
    }

    public final TapHttp getTapHttp() {
        return tapHttp;
    }

    /** The client's base address, the path and the queries in the order they were added. */
    public final String buildUrlString() throws MalformedURLException {
        // A path given without its leading slash (auth/v1/check-session) is still under the base.
        String url = tapHttp.getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            throw new MalformedURLException(url);
        }
        HttpUrl.Builder builder = base.newBuilder();
        for (Map.Entry<String, String> query : queryParams.entrySet()) {
            builder.addQueryParameter(query.getKey(), query.getValue());
        }
        return builder.build().toString();
    }

    /** What the technical log tells of the request's parameters. */
    public abstract String getTechnicalLogParam();

    public abstract Request buildRequest() throws MalformedURLException, InvalidKeyException, NoSuchAlgorithmException;
}
