/*
 * Builds a signed login request. The raw map's fields are packed into an eleven-slot array for
 * AccountProtocolNative.buildRequest. The token and the keyed fields are then read back from the
 * native outputs. Static helpers build phone requests, check avatar URLs and pull strings out of
 * request maps.
 */
package com.taptap.lite.host;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiException2;

/** Login request signed through the native account protocol. */
public final class AccountRequest {
    public final String token;
    public final LinkedHashMap fields;
    public AccountRequest(LinkedHashMap raw, boolean hasSegment) throws ApiException2 {
        LinkedHashMap values = new LinkedHashMap();
        String avatar = asString(raw.get("avatar"));
        AccountProtocolNative.ensureLoaded();
        // The native builder reads fields by position: operation, method, empty, phone,
        // countryCode, code, email, nickname, avatar, empty, null. Any field that is absent or not
        // a String arrives as null.
        String[] source = new String[11];
        source[0] = asString(raw.get("operation"));
        source[1] = asString(raw.get("method"));
        source[2] = "";
        source[3] = asString(raw.get("phone"));
        source[4] = asString(raw.get("countryCode"));
        source[5] = asString(raw.get("code"));
        source[6] = asString(raw.get("email"));
        source[7] = asString(raw.get("nickname"));
        source[8] = avatar;
        source[9] = "";
        source[10] = null;
        // The avatar is flagged only if it passes isValidHttpsUrl.
        int hasAvatarUrl = avatar != null && isValidHttpsUrl(avatar) ? 1 : 0;
        int[] outLengths = new int[4];
        String[] outValues = new String[5];
        int[] slots = new int[4];
        // On success, outValues[0] is the token and outLengths[2] counts the fields. For example,
        // a count of 2 maps requestKeys[slots[0]] to outValues[1] and requestKeys[slots[1]] to
        // outValues[2].
        int code = AccountProtocolNative.buildRequest(source, hasAvatarUrl, hasSegment ? 1 : 0, outLengths, outValues, slots);
        if (code != 0) { throw AccountProtocolNative.errorForCode(code); }
        token = outValues[0];
        for (int index = 0; index < outLengths[2]; index++) {
            String key = AccountProtocolNative.requestKeys[slots[index]];
            values.put(key, outValues[(index + 1)]);
        }
        fields = values; }
    public static boolean isValidHttpsUrl(String raw) { if (raw == null || raw.length() > 2048) return false; try { URI uri = new URI(raw); return "https".equals(uri.getScheme()) && uri.getHost() != null && uri.getUserInfo() == null; } catch (Exception ignored) { return false; }}
    public static AccountRequest createPhoneRequest(String action, String phone, String country, String verificationCode) throws ApiException2 {
        LinkedHashMap fields = new LinkedHashMap();
        fields.put("operation", action);
        fields.put("method", "phone");
        fields.put("phone", phone);
        fields.put("countryCode", country);
        if (verificationCode != null) {
            fields.put("code", verificationCode);
        }
        // Phone requests set hasSegment. A null verification code leaves slot 5 null.
        return new AccountRequest(fields, true); }
    public static String asString(Object value) { return value instanceof String ? (String) value : null; }
    /**
     * Only a non-empty String no longer than limit passes; for example, limit 6 rejects "1234567".
     * A missing key, wrong type or bad length all throw the same ApiException2.
     */
    public static String requireString(int limit, String code, Map request) throws ApiException2 {
        Object value = request.get(code);
        if (value instanceof String) {
            String text = (String) value;
            if (!text.isEmpty() && text.length() <= limit) return text; }
        throw new ApiException2("\u767b\u5f55\u53c2\u6570\u65e0\u6548"); }
}
