/*
 * Validates a server response, a JSON array of bundle descriptions, into BundleEntry records.
 * parseBundleList walks the array and hands each object to parseBundle. parseBundle returns null
 * at the first missing or out-of-range field, so a bad item is dropped while the rest of the list
 * survives.
 */
package com.tapsdk.tapad.internal.runtime.bundle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BundleEntry {
    /**
     * Used with matches(), so the whole string must be exactly 64 lowercase hex digits.
     */
    public static final Pattern SHA256_PATTERN = Pattern.compile("[0-9a-f]{64}");

    public final String id;
    public final String url;
    public final long versionCode;
    public final String sha256;
    public final long sizeBytes;
    public final int minSdkVersionCode;
    public final int maxSdkVersionCode;
    public final String hostCompatibilityId;

    public BundleEntry(
            String id,
            String url,
            long versionCode,
            String sha256,
            long sizeBytes,
            int minSdkVersionCode,
            int maxSdkVersionCode,
            String hostCompatibilityId
    ) {
        this.id = id;
        this.url = url;
        this.versionCode = versionCode;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.minSdkVersionCode = minSdkVersionCode;
        this.maxSdkVersionCode = maxSdkVersionCode;
        this.hostCompatibilityId = hostCompatibilityId;
    }

    /**
     * A null or empty body yields the immutable empty list. So does any throwable, such as
     * malformed JSON, which also discards entries already collected.
     */
    public static List parseBundleList(String responseBody) {
        if (responseBody == null || responseBody.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        ArrayList list = new ArrayList();
        HashSet ids = new HashSet();
        try {
            JSONArray array = new JSONArray(responseBody);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bundle = array.optJSONObject(i);
                if (bundle == null) continue;
                BundleEntry entry = parseBundle(bundle);
                // ids.add returns false for a repeated id, so the first valid entry for an id
                // wins.
                if (entry == null || !ids.add(entry.id)) continue;
                list.add(entry);
            }
            return list;
        } catch (Throwable t) {
            t.toString();
            return Collections.EMPTY_LIST;
        }
    }

    public static BundleEntry parseBundle(JSONObject bundle) {
        String id = bundle.optString("id", "");
        if (!BundleIds.isValidId(id)) {
            return null;
        }

        long requestVersionCode = bundle.optLong("bundle_version_code", 0L);
        if (requestVersionCode <= 0L) {
            return null;
        }

        String url = bundle.optString("url", "");
        // Lowercasing first lets an uppercase hex digest pass the pattern, and it is stored
        // lowercase.
        String sha256 = bundle.optString("sha256", "").toLowerCase();
        if (url == null || url.isEmpty()) {
            return null;
        }

        try {
            // Only https passes, compared case-insensitively; URI.create throws on malformed
            // syntax, and the catch below turns that into null.
            URI uri = URI.create(url);
            if (
                    !"https".equalsIgnoreCase(uri.getScheme())
                            || uri.getHost() == null
            ) {
                return null;
            }

            if (uri.getHost().isEmpty()) {
                return null;
            }
        } catch (Throwable t) {
            return null;
        }

        Matcher matcher = SHA256_PATTERN.matcher(sha256);
        if (!matcher.matches()) {
            return null;
        }

        long sizeBytes = bundle.optLong("size_bytes", 0L);
        // Example: 20000000 exceeds the 16777216-byte cap and is rejected, as is a missing size
        // read as 0.
        if (sizeBytes <= 0L || sizeBytes > 16777216L) {
            return null;
        }

        Integer minSdkVersionCode = optionalInt(bundle, "min_sdk_version_code");
        Integer maxSdkVersionCode = optionalInt(bundle, "max_sdk_version_code");
        // Equal bounds such as 30 and 30 pass; 31 and 30 is rejected.
        if (
                minSdkVersionCode == null
                        || maxSdkVersionCode == null
                        || minSdkVersionCode > maxSdkVersionCode
        ) {
            return null;
        }

        String hostCompatibilityId = bundle.optString("host_compatibility_id", "");
        // Unlike sha256 this value is not lowercased, so it must already match in lowercase.
        Matcher hostCompatibilityMatcher = SHA256_PATTERN.matcher(hostCompatibilityId);
        if (!hostCompatibilityMatcher.matches()) {
            return null;
        }

        return new BundleEntry(
                id,
                url,
                requestVersionCode,
                sha256,
                sizeBytes,
                minSdkVersionCode,
                maxSdkVersionCode,
                hostCompatibilityId
        );
    }

    // Accepts only integral JSON numbers in the range 1..Integer.MAX_VALUE.
    private static Integer optionalInt(JSONObject object, String key) {
        Object value = object.opt(key);
        // Only Integer and Long pass, so 3.0, a numeric string or a missing key give null.
        if (!(value instanceof Integer) && !(value instanceof Long)) {
            return null;
        }

        long longValue = ((Number) value).longValue();
        // Example: 3000000000 exceeds Integer.MAX_VALUE and gives null, so the cast below cannot
        // wrap.
        if (longValue <= 0L || longValue > 2147483647L) {
            return null;
        }

        return (int) longValue;
    }
}
