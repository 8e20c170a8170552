package com.taptap.lite.host;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account rules of lite_account_jni (AccountCore), which its JNI shim forwards
 * here: input checks of the sign-in and profile forms, the retry deadline of a code request, the
 * error disposition (which message, retry time and next step a failure shows), the certification
 * age group, the action table of lite.account and the public user record.
 */
final class AccountCoreStandIn {
    static final int FAILED = -1, MISSING_ID = -4;
    /** A server's retry_after longer than this is not trusted. */
    static final long MAX_RETRY_SECONDS = 3600L;

    static int abiVersion() {
        return 1;
    }

    /**
     * kind 1: send a code to (countryCode, phone); 2: sign in with (countryCode, phone, code); 3:
     * profile, lengths of nickname and intro in slots 5-8. plan[0] != 0 refuses; plan[1] asks for
     * an emptied intro to be sent as a space.
     */
    static int input(int kind, int[] lengths, String countryCode, String phone, String code, int[] plan) {
        if (lengths == null || lengths.length < 9 || plan == null || plan.length < 2) return FAILED;
        plan[0] = 0;
        plan[1] = 0;
        switch (kind) {
            case 1:
                if (!AccountProtocolNativeStandIn.validPhone(countryCode, phone)) plan[0] = 1;
                return 0;
            case 2:
                if (!AccountProtocolNativeStandIn.validPhone(countryCode, phone) || code == null
                        || !code.matches("[0-9]{6}")) plan[0] = 1;
                return 0;
            case 3:
                boolean nickname = lengths[5] == 1, intro = lengths[7] == 1;
                if (!nickname && !intro) plan[0] = 1;
                if (nickname && (lengths[6] < 1 || lengths[6] > 20)) plan[0] = 1;
                if (intro && lengths[8] > 200) plan[0] = 1;
                if (intro && lengths[8] == 0) plan[1] = 1;
                return 0;
            default:
                return FAILED;
        }
    }

    /** chosen[0] = 1 with retryAt[0] when the server gave a usable retry_after (seconds). */
    static int retry(boolean hasRetryAfter, long retryAfterSeconds, long now, int[] chosen, long[] retryAt) {
        chosen[0] = 0;
        retryAt[0] = 0L;
        if (!hasRetryAfter) return 0;
        if (retryAfterSeconds <= 0 || retryAfterSeconds > MAX_RETRY_SECONDS) return 0;
        chosen[0] = 1;
        retryAt[0] = now + retryAfterSeconds * 1000L;
        return 0;
    }

    /**
     * flags: [1] error kind (1 cancelled, 2 service message, 3 verification needed), [3] empty
     * message, [4] retry time given, [5] detail code given, [6] detail code empty. outcome[0]: 1
     * cancelled text, 2 own message, 0 generic; outcome[1]: 1 pass the detail code as next step, 2
     * captcha; retryAt[0] from a trusted retry_after.
     */
    static int failure(int[] flags, long now, long retryAfterSeconds, int[] outcome, long[] retryAt) {
        if (flags == null || flags.length < 7) return FAILED;
        int kind = flags[1];
        boolean emptyMessage = flags[3] == 1, detail = flags[5] == 1 && flags[6] == 0;
        outcome[0] = kind == 1 ? 1 : (kind == 2 || kind == 3) && !emptyMessage ? 2 : 0;
        outcome[1] = kind == 3 ? 2 : kind == 2 && detail ? 1 : 0;
        // The error carries the server's retry_after in seconds (ApiException2.subCode).
        retryAt[0] = kind != 1 && flags[4] == 1 && retryAfterSeconds > 0
                && retryAfterSeconds <= MAX_RETRY_SECONDS ? now + retryAfterSeconds * 1000L : 0L;
        return 0;
    }

    /** Only mainland China (+86) numbers are served. */
    static int countryCode(String areaCode, int[] code) {
        code[0] = 0;
        if (areaCode == null) return 0;
        String digits = areaCode.trim();
        if (digits.startsWith("+")) digits = digits.substring(1);
        else if (digits.startsWith("00")) digits = digits.substring(2);
        if ("86".equals(digits)) code[0] = 1;
        return 0;
    }

    /** group[0]: 1 adult, 2 minor, 0 not known; only a certified profile with an ID card counts. */
    static int certification(int certified, int hasIdCard, int teen, int[] group, int[] unused) {
        group[0] = 0;
        if (certified != 1 || hasIdCard != 1) return 0;
        if (teen == 1) group[0] = 2;
        else if (teen == 2) group[0] = 1;
        return 0;
    }

    /** action[0]: 0 unknown, 1 sign-in through the passport, 2 the others; action[1]: one at a time. */
    static int action(String name, int[] action) {
        action[0] = 0;
        action[1] = 0;
        if (name == null) return 0;
        switch (name) {
            case "passport":
            case "beginPassport":
                action[0] = 1;
                return 0;
            case "snapshot":
                action[0] = 2;
                return 0;
            case "restore":
            case "login":
            case "logout":
            case "sendCode":
            case "certify":
            case "saveProfile":
                action[0] = 2;
                action[1] = 1;
                return 0;
            default:
                return 0;
        }
    }

    private static final String[] FIELDS = {"id", "name", "nickname", "avatar", "intro", "mobile", "phone",
            "gender", "ip_location", "idcard_label", "verified_reason", "created_days", "created_days"};

    /**
     * The user record the page sees, from the field table AccountCore.buildUserInfo fills: kinds[2]
     * certified, [3] has an ID card, [4] teen (0 absent, 1 true, 2 false); field f at kinds[6+2f].
     */
    static String publicUser(String[] values, int[] kinds, long[] numbers, int[] failure) {
        failure[0] = 0;
        if (kinds[6] != 1 || values[0] == null || values[0].isEmpty()) {
            failure[0] = MISSING_ID;
            return null;
        }
        try {
            JSONObject user = new JSONObject();
            for (int f = 0; f <= 10; f++) {
                if (kinds[6 + f * 2] == 1) user.put(FIELDS[f], values[f]);
            }
            if (user.has("phone")) user.put("phone", new JSONObject().put("number", user.get("phone")));
            // stats.created_days wins over the older stat.created_days.
            if (kinds[6 + 11 * 2] == 2) user.put("created_days", numbers[11]);
            else if (kinds[6 + 12 * 2] == 2) user.put("created_days", numbers[12]);
            user.put("is_certified", kinds[2] == 1);
            user.put("has_idcard", kinds[3] == 1);
            if (kinds[4] != 0) user.put("is_teen", kinds[4] == 1);
            return user.toString();
        } catch (JSONException e) {
            failure[0] = FAILED;
            return null;
        }
    }
}
