package com.taptap.lite.host;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the request-signing part of lite_account_jni (AccountSigningNative), which its JNI
 * shim forwards here. It builds the MAC preimage and header of the OAuth 2.0 MAC scheme, form
 * bodies in RFC 3986 percent-encoding, and the account tag and channel token. It holds no key: the
 * channel token is keyed with what the caller hands over, and a missing input gives null, which the
 * caller refuses.
 */
final class AccountSigningNativeStandIn {
    private static final String UNRESERVED =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    static int abiVersion() {
        return 1;
    }

    /** The account tag: the environment and the player's open id, as "env:openId". */
    static String product(int kind, String openId, String environment) {
        if (kind != 0 || openId == null || environment == null) return null;
        if (!"TapLiteCn".equals(environment) && !"TapLiteCnTest".equals(environment)) return null;
        return environment + ":" + openId;
    }

    /** ts, nonce, method, request URI (path and query), host and port, each on its own line. */
    static String macPreimage(long timestamp, String nonce, String method, String path, String query,
                              boolean hasQuery, String host, String port) {
        if (timestamp <= 0 || nonce == null || nonce.isEmpty() || method == null || method.isEmpty()
                || host == null || host.isEmpty() || port == null || port.isEmpty()) return null;
        String uri = (path == null || path.isEmpty() ? "/" : path) + (hasQuery && query != null ? "?" + query : "");
        return timestamp + "\n" + nonce + "\n" + method.toUpperCase(java.util.Locale.ROOT) + "\n" + uri
                + "\n" + host.toLowerCase(java.util.Locale.ROOT) + "\n" + port + "\n\n";
    }

    static String macHeader(long timestamp, String nonce, String kid, String mac) {
        if (timestamp <= 0 || nonce == null || kid == null || kid.isEmpty() || mac == null || mac.isEmpty()) return null;
        if (kid.indexOf('"') >= 0 || kid.indexOf('\\') >= 0) return null;
        return "MAC id=\"" + kid + "\",ts=\"" + timestamp + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
    }

    /** application/x-www-form-urlencoded body of the pairs, in order. */
    static String form(int kind, int version, String[] names, String[] values, String unused, byte[] unusedBytes) {
        if (kind != 0 || version != 1 || names == null || values == null || names.length != values.length) return null;
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null || names[i].isEmpty() || values[i] == null) return null;
            if (i > 0) body.append('&');
            body.append(encode(names[i])).append('=').append(encode(values[i]));
        }
        return body.toString();
    }

    static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 128 && UNRESERVED.indexOf(c) >= 0) out.append(c);
            else out.append('%').append("0123456789ABCDEF".charAt((b >> 4) & 15)).append("0123456789ABCDEF".charAt(b & 15));
        }
        return out.toString();
    }

    /** Hex HMAC-SHA256 of the account tag under the channel key the caller holds. */
    static String channel(String tag, String key) {
        if (tag == null || tag.isEmpty() || key == null || key.isEmpty()) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(tag.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
