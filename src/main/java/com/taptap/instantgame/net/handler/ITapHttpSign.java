package com.taptap.instantgame.net.handler;

import java.util.Collections;
import java.util.Map;

/** Adds a client's fixed headers and signs each request it builds. */
public interface ITapHttpSign {

    /** The headers every request of the module carries. */
    Map<String, String> getHeaders(String moduleName, String moduleVersion, String method);

    /** Signs one request: what it puts into data.headers is sent. */
    void handle(HandleData data);

    /** Signs nothing and adds no header: the client of a module that needs no credentials. */
    ITapHttpSign NONE = new ITapHttpSign() {
        @Override
        public Map<String, String> getHeaders(String moduleName, String moduleVersion, String method) {
            return Collections.emptyMap();
        }

        @Override
        public void handle(HandleData data) {
        }
    };

    /** One request as it is signed: its address, method, raw and compressed body and headers. */
    final class HandleData {
        public final String url;
        public final String method;
        public final boolean enableAuthorization;
        public final byte[] content;
        public final byte[] compressedContent;
        public final Map<String, String> headers;

        public HandleData(String url, String method, boolean enableAuthorization, byte[] content, byte[] compressedContent, Map<String, String> headers) {
            this.url = url;
            this.method = method;
            this.enableAuthorization = enableAuthorization;
            this.content = content;
            this.compressedContent = compressedContent;
            this.headers = headers;
        }
    }
}
