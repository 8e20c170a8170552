/*
 * Builds an OkHttp POST request whose body is a JSON object encoded as UTF-8. buildRequest merges
 * base and sign headers, compresses the body, lets the sign handler see everything, then posts the
 * compressed bytes.
 */
package com.taptap.instantgame.net.param;

import com.taptap.instantgame.net.TapHttp;
import com.taptap.instantgame.net.handler.ITapHttpSign;

import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import kotlin.text.Charsets;

public final class TapHttpJsonParam extends AbsTapHttpParam<TapHttpJsonParam> {

    /**
     * Starts as an empty JSONObject, so a request built without addBody sends the bytes of {}.
     */
    private Object body = new JSONObject();

    public TapHttpJsonParam(TapHttp http, String url) {
        super(http, url, "POST");
    }

    /**
     * Replaces the current body rather than merging into it; the value must be non-null because
     * getContentByteArray calls toString on it.
     */
    public final TapHttpJsonParam addBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public byte[] getContentByteArray() {
        return body.toString().getBytes(Charsets.UTF_8);
    }

    @Override
    public String getTechnicalLogParam() {
        return "json=" + body;
    }

    @Override
    public Request buildRequest() throws MalformedURLException, InvalidKeyException, NoSuchAlgorithmException {
        Map<String, String> headerParams = getHeaderParams();
        LinkedHashMap<String, String> all_headers = new LinkedHashMap<>(headerParams);
        // Sign headers are added after the base ones, so on a shared key the sign value wins while
        // the key keeps its first position in the LinkedHashMap order.
        all_headers.putAll(getTapHttp().getSignHandler().getHeaders(getTapHttp().getModuleName(), getTapHttp().getModuleVersion(), getMethod()));

        String url = buildUrlString();
        byte[] content_byte_array = getContentByteArray();
        byte[] compress_content_byte_array = getTapHttp().getCompressHandler().handle(content_byte_array);
        // The sign handler receives the same map that is copied into the request below, so any
        // entries it adds there are sent.
        getTapHttp().getSignHandler().handle(new ITapHttpSign.HandleData(url, getMethod(), getTapHttp().getEnableAuthorization(), content_byte_array, compress_content_byte_array, all_headers));

        MediaType mediaType = MediaType.parse("application/json");

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        for (Map.Entry<String, String> headerEntry : all_headers.entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        // The posted body is the compressed array, not the raw JSON bytes.
        requestBuilder.post(RequestBody.create(mediaType, compress_content_byte_array));
        return requestBuilder.build();
    }

}
