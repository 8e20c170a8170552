package com.taptap.lite.host;

import java.util.regex.Pattern;

/**
 * Stand-in for the login request builder of lite_account_jni (AccountProtocolNative), which its
 * JNI shim forwards here. It checks a login or registration request by its method (phone or email)
 * and step, and lays out the fields the account service takes, as slots into requestKeys. Negative
 * statuses are the codes errorForCode maps to messages.
 */
final class AccountProtocolNativeStandIn {
    static final int BAD_ACTION = -3, NEED_PROFILE = -10, BAD_CODE = -9, BAD_EMAIL = -8, BAD_PHONE = -7;
    // Slots of AccountProtocolNative.requestKeys.
    private static final int PHONE_NUMBER = 4, COUNTRY_CODE = 6, EMAIL = 7, EMAIL_CODE = 9, PHONE_CODE = 10,
            NICKNAME = 11, AVATAR = 12;
    static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9._%+-]{1,64}@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");

    static int abiVersion() {
        return 1;
    }

    /** +86 numbers have 11 digits starting with 1; other regions 4 to 15 digits. */
    static boolean validPhone(String countryCode, String phone) {
        if (phone == null || !phone.matches("[0-9]{4,15}")) return false;
        return !"+86".equals(countryCode) || phone.matches("1[0-9]{10}");
    }

    /**
     * source: operation, method, -, phone, countryCode, code, email, nickname, avatar. The passport
     * operations "authenticate" and "bindPhone" ask for a code when none is given and sign in with
     * one; "register" finishes a sign-in with the profile. outValues[0] is the operation, then one
     * value per slot; outLengths[2] is the field count.
     */
    static int buildRequest(String[] source, int hasAvatarUrl, int phoneMethod, int[] outLengths, String[] outValues, int[] slots) {
        String operation = source[0], method = source[1], code = source[5];
        int count = 0;
        if (!"authenticate".equals(operation) && !"bindPhone".equals(operation) && !"register".equals(operation)) return BAD_ACTION;
        if ("bindPhone".equals(operation) && !"phone".equals(method)) return BAD_ACTION;
        if (code != null && !code.matches("[0-9]{6}")) return BAD_CODE;
        if ("phone".equals(method) && phoneMethod == 1) {
            if (!validPhone(source[4], source[3])) return BAD_PHONE;
            slots[count] = PHONE_NUMBER; outValues[++count] = source[3];
            slots[count] = COUNTRY_CODE; outValues[++count] = source[4];
            if (code != null) { slots[count] = PHONE_CODE; outValues[++count] = code; }
        } else if ("email".equals(method)) {
            if (source[6] == null || !EMAIL_PATTERN.matcher(source[6]).matches()) return BAD_EMAIL;
            slots[count] = EMAIL; outValues[++count] = source[6];
            if (code != null) { slots[count] = EMAIL_CODE; outValues[++count] = code; }
        } else {
            return BAD_ACTION;
        }
        if ("register".equals(operation)) {
            // Registration goes on from a verified login, so it carries the profile instead of a code.
            if (source[7] == null || source[7].trim().isEmpty() || hasAvatarUrl != 1) return NEED_PROFILE;
            count = 0;
            slots[count] = NICKNAME; outValues[++count] = source[7].trim();
            slots[count] = AVATAR; outValues[++count] = source[8];
        }
        outValues[0] = operation;
        outLengths[0] = "phone".equals(method) ? 1 : 2;
        outLengths[2] = count;
        return 0;
    }
}
