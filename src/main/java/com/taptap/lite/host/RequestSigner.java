/*
 * Builds request credentials and encodings for the host layer. signRequest checks an https URL,
 * gathers a nonce and the URL parts, has AccountSigningNative build the text to sign, signs it
 * with HMAC-SHA1 and base64, and has the native side wrap the result in a header. channelToken and
 * formEncode also hand their work to native builders, and each native result is passed through
 * requireSignInput before it is used or returned. The base64 codec, MD5 hex and HMAC-SHA256
 * helpers use only the JDK.
 */
package com.taptap.lite.host;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ApiException2;

public abstract class RequestSigner {
    /**
     * One generator shared by all randomNonce calls.
     */
    public static final SecureRandom random = new SecureRandom();

    /**
     * Throws ApiException2 with the same message for a null or empty URL, one that does not parse,
     * or one that is not https, has no host, or carries user info. macKey must not be null,
     * because its UTF-8 bytes become the HMAC key.
     */
    public static String signRequest(long timestampSeconds, String urlString, String method, String macKid, String macKey) throws ApiException2 {
        if (urlString == null || urlString.isEmpty()) {
            throw new ApiException2("链接暂不可用");
        }
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new ApiException2("链接暂不可用");
        }
        if (!"https".equalsIgnoreCase(url.getProtocol()) || url.getHost() == null || url.getHost().isEmpty() || url.getUserInfo() != null) {
            throw new ApiException2("链接暂不可用");
        }

        String nonce = randomNonce();
        String path = url.getPath() != null ? url.getPath() : "";
        String query = url.getQuery();
        boolean hasQuery = query != null;
        String host = url.getHost() != null ? url.getHost() : "";
        String port = "443";
        String resource = AccountSigningNative.macPreimage(timestampSeconds, nonce, method, path, query, hasQuery, host, port);
        // The preimage must pass requireSignInput before it is MACed, and the header must pass the
        // same check before it is returned.
        AccountSigningNative.requireSignInput(resource);
        String mac;
        try {
            // Each call creates its own Mac, so concurrent calls share no MAC state. A missing
            // algorithm becomes an unchecked IllegalStateException rather than ApiException2.
            Mac instance = Mac.getInstance("HmacSHA1");
            instance.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            mac = base64Encode(instance.doFinal(resource.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA1 unavailable", e);
        }

        // The header carries the same timestamp and nonce that went into the preimage, so the
        // receiver can rebuild the signed text.
        String header = AccountSigningNative.macHeader(timestampSeconds, nonce, macKid, mac);
        AccountSigningNative.requireSignInput(header);
        return header;
    }

    /** HMAC-SHA256 of the key id under the derived key, base64 (an analytics user id). */
    public static String sign(byte[] key, String keyId) {
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(key, "HmacSHA256"));
            return base64Encode(instance.doFinal(keyId.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    public static String base64Encode(byte[] bytes) {
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        // (n + 2) / 3 * 4 is the exact output length: 4 input bytes give 6 / 3 * 4 = 8 characters.
        StringBuilder encoded = new StringBuilder((bytes.length + 2) / 3 * 4);
        for (int i = 0; i < bytes.length; i += 3) {
            int first = bytes[i] & 0xff;
            int second = i + 1 < bytes.length ? bytes[i + 1] & 0xff : 0;
            int third = i + 2 < bytes.length ? bytes[i + 2] & 0xff : 0;
            encoded.append(alphabet.charAt(first >> 2));
            encoded.append(alphabet.charAt((first & 0x03) << 4 | second >> 4));
            // Positions past the end of the input become '='. A single byte 0x4d gives indices 19
            // and 16, which encode as "TQ==".
            encoded.append(i + 1 < bytes.length ? alphabet.charAt((second & 0x0f) << 2 | third >> 6) : '=');
            encoded.append(i + 2 < bytes.length ? alphabet.charAt(third & 0x3f) : '=');
        }
        return encoded.toString();
    }

    /**
     * Returns null for null input, for a length that is not a multiple of 4, or for any character
     * outside the alphabet other than allowed trailing padding. An empty string gives an empty
     * array.
     */
    public static byte[] base64Decode(String value) {
        if (value == null || value.length() % 4 != 0) {
            return null;
        }
        // Padding is counted from the end of the whole string, but the check below applies it only
        // to the last group of four.
        int padding = value.endsWith("==") ? 2 : value.endsWith("=") ? 1 : 0;
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i += 4) {
            int first = base64Value(value.charAt(i));
            int second = base64Value(value.charAt(i + 1));
            int third = base64Value(value.charAt(i + 2));
            int fourth = base64Value(value.charAt(i + 3));
            boolean tail = i + 4 == value.length();
            // Padding is only accepted in the final quantum.
            if (first < 0 || second < 0 || (third < 0 && (!tail || padding != 2)) || (fourth < 0 && (!tail || padding < 1))) {
                return null;
            }
            decoded.write((first << 2) | (second >> 4));
            // '=' maps to -1 in base64Value, so a negative third or fourth value marks a padded
            // position and its byte is not written. "AB==" therefore yields one byte.
            if (third >= 0) {
                decoded.write(((second & 15) << 4) | (third >> 2));
            }
            if (fourth >= 0) {
                decoded.write(((third & 3) << 6) | fourth);
            }
        }
        return decoded.toByteArray();
    }

    /**
     * Mirrors the base64Encode alphabet: 'a' (97) minus 'G' (71) gives 26, and '0' (48) plus 4
     * gives 52.
     */
    public static int base64Value(char value) {
        if (value >= 'A' && value <= 'Z') return value - 'A';
        if (value >= 'a' && value <= 'z') return value - 'G';
        if (value >= '0' && value <= '9') return value + 4;
        if (value == '+') return 62;
        if (value == '/') return 63;
        return -1;
    }

    /**
     * Resolves an environment for the account, signs the account under it with GameLauncher, and
     * has the native channel builder combine that result with channelKey.
     */
    public static String channelToken(String account, String channelKey) {
        String result = AccountSigningNative.channel(
                GameLauncher.signAccount(account, GameLauncher.resolveEnvironment(account)),
                channelKey);
        AccountSigningNative.requireSignInput(result);
        return result;
    }

    /**
     * Each of the 16 digest bytes becomes two lowercase hex characters, giving 32 in all. For
     * example, 0xab gives 10 then 11, written as "ab".
     */
    public static String md5Hex(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            final char[] hex = "0123456789abcdef".toCharArray();
            for (int i = 0; i < digest.length; i++) {
                int value = digest[i] & 0xff;
                out[i * 2] = hex[value >> 4];
                out[i * 2 + 1] = hex[value & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    /**
     * Field names and values go to the native form builder as two parallel arrays, in the map's
     * insertion order.
     */
    public static String formEncode(LinkedHashMap<String, String> fields) {
        String[][] values = splitEntries(fields);
        String result = AccountSigningNative.form(0, 1, values[0], values[1], null, null);
        AccountSigningNative.requireSignInput(result);
        return result;
    }

    /**
     * Five characters drawn from 62 give 62^5 = 916,132,832 possible nonces.
     */
    public static String randomNonce() {
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder(5);
        for (int i = 0; i < 5; i++) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return builder.toString();
    }

    /**
     * Entries with a null key or a null value are skipped. Index i of the names array always pairs
     * with index i of the values array.
     */
    public static String[][] splitEntries(LinkedHashMap<String, String> fields) {
        if (fields.isEmpty()) return new String[][]{new String[0], new String[0]};
        ArrayList<String> names = new ArrayList<String>(fields.size());
        ArrayList<String> values = new ArrayList<String>(fields.size());
        for (Map.Entry<String, String> item : fields.entrySet()) {
            if (item.getKey() == null || item.getValue() == null) {
                continue;
            }
            names.add(item.getKey());
            values.add(item.getValue());
        }
        return new String[][]{names.toArray(new String[0]), values.toArray(new String[0])};
    }

}
