/*
 * Prepares account data for the native rules and calls into them. buildUserInfo flattens a user
 * map into three parallel arrays through the fill helpers: text per field, a kinds array of header
 * flags plus kind and length pairs, and integers per field. It passes them to native publicUser
 * and turns the failure code into an ApiException2. ensureLoaded must succeed before any native
 * here runs, and cacheLookup and buildUserInfo call it first.
 */
package com.taptap.lite.host;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiException2;

/** Local access to the account rules owned by the native core. */
abstract class AccountCore {

    /**
     * Values teenStatus returns for is_teen; any non-Boolean counts as absent.
     */
    private static final int TEEN_ABSENT = 0;
    private static final int TEEN_TRUE = 1;
    private static final int TEEN_FALSE = 2;
    /**
     * Kind codes stored in kinds[6 + 2*field]: absent for null or missing, string for text,
     * numbers and booleans, integer for created_days counts, and other for anything else.
     */
    private static final int FIELD_ABSENT = 0;
    public static final int FIELD_STRING = 1;
    private static final int FIELD_INTEGER = 2;
    private static final int FIELD_OTHER = 3;
    /**
     * Results publicUser writes to failure[0]; any other nonzero value becomes the generic
     * unavailable error.
     */
    private static final int USER_OK = 0;
    private static final int USER_MISSING_ID = -4;
    /**
     * Field indexes into values and numbers, which have 13 entries (0 to 12), and, doubled plus 6,
     * into kinds. Field 12 uses kinds[30] and kinds[31], the last slots of the 32-entry array.
     */
    public static final int FIELD_ID = 0;
    private static final int FIELD_NAME = 1;
    private static final int FIELD_NICKNAME = 2;
    private static final int FIELD_AVATAR_URL = 3;
    private static final int FIELD_INTRODUCTION = 4;
    static final int FIELD_MOBILE = 5;
    public static final int FIELD_PHONE_NUMBER = 6;
    private static final int FIELD_GENDER = 7;
    private static final int FIELD_IP_LOCATION = 8;
    private static final int FIELD_IDC_LABEL = 9;
    public static final int FIELD_CERTIFICATION_REASON = 10;
    private static final int FIELD_STATS_CREATED_DAYS = 11;
    public static final int FIELD_STAT_CREATED_DAYS = 12;
    /**
     * Volatile so that a thread seeing true also sees the finished load; it is set only after the
     * ABI check passes.
     */
    public static volatile boolean nativeReady;

    // Loads the native library once and checks its ABI version.
    public static void ensureLoaded() {
        // Double-checked: the unlocked read skips the monitor after the first success, and the
        // second read inside the lock stops two racing threads from both loading. If loading or
        // the check throws, the flag stays false and the next call tries again.
        if (nativeReady) return;
        synchronized (AccountCore.class) {
            if (nativeReady) return;
            // No library is loaded here, so AccountProtocolNative's load must finish before
            // abiVersion can run.
            AccountProtocolNative.ensureLoaded();
            if (abiVersion() != 1) {
                throw new UnsatisfiedLinkError("Lite account core ABI mismatch");
            }
            nativeReady = true;
        }
    }

    public static native int abiVersion();

    public static native int auth(int tokenLength, int expiredResponse, String authToken, int[] flags);

    public static native int input(int kind, int[] lengths, String supportAuthorization, String departureTransport, String logoutStatus, int[] messages);

    public static native int identity(String[] values, int[] kinds, int[] ids);

    public static native int certification(int status, int kind, int rawReasonClass, int[] areas, int[] reasonClass);

    public static native int action(String certificationStatus, int[] actions);

    public static native int restore(int[] status, int[] areas);

    public static native int restoreGate(int auth, int restorePending, int avatarRequested, int areas, int[] messages);

    public static native int logout(int[] restore, int[] stages);

    public static native int failure(int[] signals, long now, long unlockAt, int[] dispositions, long[] deadlines);

    public static native int retry(boolean flags, long unlockAt, long requestRetryAt, int[] dispatch, long[] deadlines);

    public static native String serverFailure(int listLength, int sendCodeRetryAt, long privacyAccepted, boolean emailCodeRetryAt, String agreementVersion, String emailAddress, int[] failure);

    public static native int avatarRow(boolean hasRemoteUrl, int[] enabled);

    public static native int countryCode(String query, int[] defaultCountry);

    public static native int regionRow(String managedCountryCode, int normalizedCode, String localizedCountryName, int pinyinLength, String identity, int[] localizedNameMatchesQuery);

    public static native int cacheEntry(int[] rowCount, int[] addresses);

    public static native int cacheValue(int[] addresses, long now, String key, int[] values);

    public static native int retryDeadline(long now, long waitUntil, long[] retryAt);

    /**
     * Packs the inputs into a six-int array with fixed zeros at 0 and 2 and a fixed 1 at 5, then
     * asks cacheValue for three result ints. Example: length 4 with both identity flags 1 gives
     * {0, 4, 0, 1, 1, 1}. A nonzero return yields a fresh all-zero array instead of throwing.
     */
    public static int[] cacheLookup(int length, int hasPublicIdentity, String identityKey, int hasPrivateIdentity, long now) {
        ensureLoaded();
        int[] lengths = {0, length, 0, hasPublicIdentity, hasPrivateIdentity, 1};
        int[] transfer = new int[3];
        if (cacheValue(lengths, now, identityKey, transfer) != 0) return new int[3];
        return transfer;
    }

    // Presence flags and lengths of the four optional text inputs.
    public static int[] encodeFieldLengths(String value, String field, String label, String hint) {
        return new int[] {
            0, value == null ? 0 : 1, value == null ? 0 : value.length(),
            field == null ? 0 : 1, field == null ? 0 : field.length(),
            label == null ? 0 : 1, label == null ? 0 : label.length(),
            hint == null ? 0 : 1, hint == null ? 0 : hint.length(),
            0, 0, 0
        };
    }

    // Reads an integer from a number or a trimmed numeric string.
    public static Integer toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException ignored) {
				return null;
			}
		}
		return null;
	}

    // Copies only the entries with string keys.
    public static LinkedHashMap toStringKeyedMap(Object value) {
            if (!(value instanceof Map)) return null;
            LinkedHashMap result = new LinkedHashMap();
            for (Object entry : ((Map) value).entrySet()) {
                Object key = ((Map.Entry) entry).getKey();
                if (key instanceof String) result.put(key, ((Map.Entry) entry).getValue());
            }
            return result;
        }

    /**
     * A null source, such as a missing phone object, marks the field absent.
     */
    public static void fillField(Map source, String key, int field, String[] values, int[] kinds, long[] numbers) {
		fillStringField(field, values, kinds, numbers, source == null ? null : source.get(key));
	}

    /**
     * The kind goes to kinds[6 + 2*field] and the text length to kinds[7 + 2*field], and numbers
     * is always zeroed. Example: id 12345 is stored as "12345" with length 5. JSONObject.NULL or a
     * nested map or list becomes the other kind with no text.
     */
    public static void fillStringField(int field, String[] values, int[] kinds, long[] numbers, Object value) {
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			String text = String.valueOf(value);
			kinds[6 + field * 2] = FIELD_STRING;
			kinds[7 + field * 2] = text.length();
			numbers[field] = 0L;
			values[field] = text;
		} else {
			values[field] = null;
			kinds[6 + field * 2] = value == null ? FIELD_ABSENT : FIELD_OTHER;
			kinds[7 + field * 2] = 0;
			numbers[field] = 0L;
		}
	}

    // Stores the created_days count of a stats object as an integral field.
    public static void fillCreatedDays(LinkedHashMap source, int field, String[] values, int[] kinds, long[] numbers) {
		// Accepts a number or a numeric string, so {"created_days": "15"} stores the integer kind
		// and 15 in numbers. A missing key or unparseable text marks the field absent.
		Integer createdDays = source == null ? null : toInteger(source.get("created_days"));
		kinds[6 + field * 2] = createdDays == null ? FIELD_ABSENT : FIELD_INTEGER;
		kinds[7 + field * 2] = 0;
		numbers[field] = createdDays == null ? 0L : createdDays.longValue();
		values[field] = null;
	}

    /**
     * Throws ApiException2 when data is null, when the native result reports a missing id, or on
     * any other nonzero native failure. Otherwise it returns the string publicUser produced.
     */
    public static String buildUserInfo(Map data) throws ApiException2 {
        ensureLoaded();
        if (data == null) throw new ApiException2("账号服务暂不可用，请稍后重试");
        String[] values = new String[13];
        int[] kinds = new int[32];
        long[] numbers = new long[13];
        // Header slots 0 to 5 come before the field pairs: two fixed values, then the certified
        // flag, non-empty idcard, teen status and phone presence. is_certified counts only as
        // Boolean true, so the string "true" gives 0.
        kinds[0] = 0;
        kinds[1] = 1;
        kinds[2] = Boolean.TRUE.equals(data.get("is_certified"))
                ? 1
                : 0;
        kinds[3] = countItems(data.get("idcard")) > 0 ? 1 : 0;
        kinds[4] = teenStatus(data.get("is_teen"));
        // A phone value that is a JSONObject rather than a Map yields null here. That clears the
        // presence flag and marks the phone number absent.
        LinkedHashMap phone = toStringKeyedMap(data.get("phone"));
        kinds[5] = phone != null ? 1 : 0;
        fillField(data, "id", FIELD_ID, values, kinds, numbers);
        fillField(data, "name", FIELD_NAME, values, kinds, numbers);
        fillField(data, "nickname", FIELD_NICKNAME, values, kinds, numbers);
        fillField(data, "avatar", FIELD_AVATAR_URL, values, kinds, numbers);
        fillField(data, "intro", FIELD_INTRODUCTION, values, kinds, numbers);
        fillField(data, "mobile", FIELD_MOBILE, values, kinds, numbers);
        fillField(phone, "number", FIELD_PHONE_NUMBER, values, kinds, numbers);
        fillField(data, "gender", FIELD_GENDER, values, kinds, numbers);
        fillField(data, "ip_location", FIELD_IP_LOCATION, values, kinds, numbers);
        Object certificate = data.get("idcard");
        // Takes the first idcard entry from a List or a JSONArray. An empty container, a
        // JSONObject.NULL first entry or any other type gives null.
        Object certification = certificate instanceof List
                ? (((List) certificate).isEmpty() ? null : ((List) certificate).get(0) == JSONObject.NULL ? null : ((List) certificate).get(0))
                : certificate instanceof JSONArray
                        ? (((JSONArray) certificate).length() == 0 ? null : ((JSONArray) certificate).opt(0) == JSONObject.NULL ? null : ((JSONArray) certificate).opt(0))
                        : null;
        LinkedHashMap certificaationMap = toStringKeyedMap(certification);
        if (certificaationMap != null) {
            fillField(certificaationMap, "label", FIELD_IDC_LABEL, values, kinds, numbers);
        } else if (certification instanceof JSONObject) {
            Object label = ((JSONObject) certification).opt("label");
            fillStringField(FIELD_IDC_LABEL, values, kinds, numbers, label == JSONObject.NULL ? null : label);
        }
        fillField(toStringKeyedMap(data.get("verified")), "reason", FIELD_CERTIFICATION_REASON, values, kinds, numbers);
        fillCreatedDays(toStringKeyedMap(data.get("stats")), FIELD_STATS_CREATED_DAYS, values, kinds, numbers);
        fillCreatedDays(toStringKeyedMap(data.get("stat")), FIELD_STAT_CREATED_DAYS, values, kinds, numbers);
        // Starts at 0, the ok code, until publicUser writes its status.
        int[] failure = new int[1];
        String encoded = publicUser(values, kinds, numbers, failure);
        if (failure[0] == USER_MISSING_ID) throw new ApiException2("账号资料缺少 ID");
        if (failure[0] != USER_OK) throw new ApiException2("账号服务暂不可用，请稍后重试");
        return encoded;
    }

    // Counts the elements of a list or JSON array.
    public static int countItems(Object value) {
        if (value instanceof List) return ((List) value).size();
        if (value instanceof JSONArray) return ((JSONArray) value).length();
        return 0;
    }

    /**
     * Only a real Boolean counts; a string "true" or a number is treated as absent.
     */
    public static int teenStatus(Object value) {
        if (!(value instanceof Boolean)) return TEEN_ABSENT;
        return Boolean.TRUE.equals(value) ? TEEN_TRUE : TEEN_FALSE;
    }

    /**
     * Converts the same types fillStringField accepts and returns null for anything else,
     * including JSONObject.NULL.
     */
    public static String toStringValue(Object value) {
        if (value instanceof String) return (String) value;
        if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        return null;
    }

    public static native String publicUser(String[] valueText, int[] fieldKinds, long[] integralValues, int[] failure);
}
