/*
 * Builds a request with no body. The caller's headers are merged with the sign handler's fixed
 * headers, and the address comes from buildUrlString. The sign handler's handle call then runs and
 * may add headers, and only after that are all the headers copied onto the OkHttp request. The
 * queries exist only in the address, so the sign step sees them through url.
 */
package com.taptap.instantgame.net.param;

import com.taptap.instantgame.net.TapHttp;
import com.taptap.instantgame.net.handler.ITapHttpSign;

import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/** A request without a body (GET): the queries go in the address. */
public final class TapHttpNoBodyParam extends AbsTapHttpParam<TapHttpNoBodyParam> {

    public TapHttpNoBodyParam(TapHttp http, String path, String method) {
        super(http, path, method);
    }

    @Override
    public String getTechnicalLogParam() {
        return "query=" + getQueryParams();
    }

    @Override
    public Request buildRequest() throws MalformedURLException, InvalidKeyException, NoSuchAlgorithmException {
        TapHttp http = getTapHttp();
        // As for a JSON request: the sign handler's headers come after the caller's and win.
        LinkedHashMap<String, String> headers = new LinkedHashMap<>(getHeaderParams());
        headers.putAll(http.getSignHandler().getHeaders(http.getModuleName(), http.getModuleVersion(), getMethod()));
        String url = buildUrlString();
        // One zero-length array serves as both the raw and the compressed body, since there is no
        // body to compress or sign.
        byte[] empty = new byte[0];
        // The headers map itself is passed, not a copy, so anything handle puts into it is sent by
        // the loop below; signing has to come before that loop.
        http.getSignHandler().handle(new ITapHttpSign.HandleData(url, getMethod(), http.getEnableAuthorization(), empty, empty, headers));
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // A null body keeps the request bodiless, and OkHttp's builder throws for a null body with
        // methods that require one, such as POST.
        builder.method(getMethod(), null);
        return builder.build();
    }
}
