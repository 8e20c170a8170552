/*
 * Maps a virtual-payment error code to a readable message. The nested VirtualPayment enum pairs
 * each code with its text, and the single shared INSTANCE scans that enum in declaration order for
 * the first entry whose code matches. A code that matches no entry yields the fixed text "Unknown
 * error" rather than null, so callers always get a string back. The scan stops at the first hit,
 * so where two entries share a code, the one declared earlier decides the message.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * 全局错误信息对象
 */
public final class ErrorCode {

    /**
     * Only instance; the private constructor keeps callers on this shared object, which holds no
     * state.
     */
    public static final ErrorCode INSTANCE = new ErrorCode();

    private ErrorCode() {
    }

    /**
     * 获取错误原因 .
     *
     * @param errorCode 虚拟支付错误码
     */
    public final String getErrorMessage(int errorCode) {
        // Stays null unless the scan below finds an entry, and that null drives the fallback text
        // at the end.
        VirtualPayment vErrorCode = null;
        // Boxed copy of the code; the comparison below unboxes it, so codes are matched by numeric
        // value, not by object identity.
        Integer cErrorCode = errorCode;
        VirtualPayment[] valueList = VirtualPayment.values();
        boolean hasValues = valueList.length > 0;

        if (hasValues) {
            // Linear scan in declaration order; e.g. -15009 matches HEALTH_SYSTEM_LIMIT_EXCEEDED
            // first, so the text of the later HEALTH_SYSTEM_LIMIT_EXCEEDED_1 is never returned
            // here.
            for (VirtualPayment item : valueList) {
                if (item.getCode() == cErrorCode) {
                    vErrorCode = item;
                    break;
                }
            }
        }

        // Covers both a missing entry and an entry with a null message; e.g. errorCode 5 matches
        // no constant and ends as "Unknown error".
        String errMsg = vErrorCode != null ? vErrorCode.getMessage() : null;
        if (errMsg == null) {
            errMsg = "Unknown error";
        }

        return errMsg;
    }

    /**
     * 虚拟支付错误码
     */
    public enum VirtualPayment {
        /**
         * Declaration order matters to the lookup: a new constant that reuses an existing code is
         * returned by getErrorMessage only if it is declared before the existing one.
         */
        SYSTEM_FAILURE(-1, "System failure"),
        TYPE_ERROR(-6, "Incorrect order parameter type"),
        MISSING_PARAMETERS(-15001, "Virtual payment interface error code, missing parameters"),
        INVALID_PARAMETERS(-15002, "Virtual payment interface error code, invalid parameters"),
        ORDER_DUPLICATION(-15003, "Virtual payment interface error code, duplicate order"),
        BACKEND_ERROR(-15004, "Virtual payment interface error code, backend error"),
        APPID_AUTHORIZATION_SUSPENDED(-15005, "Virtual payment interface error code, appId authorization suspended"),
        CURRENCY_TYPE_NOT_SUPPORTED(-15006, "Virtual payment interface error code, currency type not supported"),
        ORDER_ALREADY_PAID(-15007, "Virtual payment interface error code, order already paid"),
        HEALTH_SYSTEM_LIMIT_EXCEEDED(-15009, "Virtual payment interface error code, health system limit exceeded (this error will have a default popup prompt)"),
        SANDBOX_PAYMENT_NOT_ALLOWED(-15010, "Virtual payment interface error code, sandbox payment not allowed in release version mini-games"),
        REQUEST_DATA_TYPE_ERROR(-15011, "Request data type error"),
        TOKEN_NOT_PUBLISHED(-15013, "Token not published"),
        ORDER_CLOSED(-15017, "Order closed"),
        PARAMETER_ERROR(1000, "Parameter error"),
        MIDAS_PORTAL_ERROR(1003, "Token/partition not published or corresponding merchant number banned or MIDAS Portal error, please ensure that the virtual payment 2.0 token and partition have been published, then check the merchant number ban status https://kf.qq.com/faq/190523Mb6VRJ190523RV363E.html, the corresponding merchant number can be queried in mp-virtual payment 2.0-basic configuration-WeChat payment account information"),
        INVALID_ITEM_ID_1(3017, "Invalid item id"),
        INVALID_ITEM_ID_2(-15012, "Invalid item id"),
        IOS_PAYMENT_NOT_ALLOWED(701001, "iOS payment not allowed"),
        HEALTH_SYSTEM_LIMIT_EXCEEDED_1(-15009, "Virtual payment interface error code, due to health system restrictions, this payment has exceeded the limit"),
        PAYMENT_CANCELED(-2, "Payment canceled"),
        USER_CANCELED_PAYMENT(1, "Virtual payment interface error code, user canceled payment"),
        CLIENT_ERROR(2, "Virtual payment interface error code, client error, detected that the mini-program initiated another payment request while the user was in the middle of a payment"),
        GOOGLE_PLAY_NOT_INSTALLED(3, "Virtual payment interface error code, Android-specific error: user uses GooglePlay payment, but GooglePlay is not installed on the phone"),
        UNUSUAL_PAYMENT_STATUS(4, "Virtual payment interface error code, abnormal user operating system payment status"),
        OTHER_ERRORS(6, "Virtual payment interface error code, other errors"),
        PAYMENT_CANCELED_AGAIN(7, "Virtual payment interface error code, payment canceled again"),
        NEED_REAL_NAME_AUTHENTICATION(1001, "Need real-name authentication"),
        ANTI_ADDICTION_NEED_REAL_NAME_AUTH(1100002, "Anti-addiction needs real-name authentication"),
        ANTI_ADDICTION_CHECK_FAILED(1100003, "Anti-addiction real-name check failed"),
        ANTI_ADDICTION_CANNOT_ORDER(1100004, "Anti-addiction restrictions cannot be ordered"),
        ;

        /**
         * Read-only Kotlin EnumEntries view of all constants, built once from values() at class
         * initialisation; getEntries hands out this same list instead of the fresh array copy that
         * each values() call makes.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        private final int code;
        private final String message;

        VirtualPayment(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        public final int getCode() {
            return code;
        }

        public final String getMessage() {
            return message;
        }

    }

}
