/*
 * Loads the account JNI library once, exposes its native request builder and login classifiers,
 * and maps negative error codes to user-facing ApiException2 messages. ensureLoaded must succeed
 * before any native here runs; AccountCore and AccountSigningNative both call it before their own
 * ABI checks.
 */
package com.taptap.lite.host;

import unnamed.ApiException2;
import unnamed.CoreUtils;

/** Loads the protected native parsers used by the account services. */
abstract class AccountProtocolNative {
    /**
     * Seventeen request field names in a fixed order, shared by every caller.
     */
    public static final String[] requestKeys = {
        "action",
        "method",
        "phone_verify_token",
        "ticket_token",
        "phone_number",
        "phone",
        "country_code",
        "email",
        "email_address",
        "email_code",
        "phone_code",
        "nickname",
        "avatar",
        "secret_type",
        "social_provider",
        "social_idtoken",
        "social_code",
    };

    public static volatile boolean nativeReady;

    // Loads the native library once and checks its ABI version.
    public static void ensureLoaded() {
        // The flag turns true only after the library loads and reports ABI version 1. A failed
        // load leaves it false, so a later call retries.
        if (nativeReady) return;
        synchronized (AccountProtocolNative.class) {
            if (nativeReady) return;
            CoreUtils.loadNativeLibrary("lite_account_jni");
            if (abiVersion() != 1) {
                throw new UnsatisfiedLinkError("Lite account ABI mismatch");
            }
            nativeReady = true;
        }
    }

    public static native int abiVersion();

    public static native int buildRequest(String[] requestKeys, int type, int requestPhoneOrEmail, int[] requestType, String[] requestKeys2, int[] values);

    public static native int classifyLogin(boolean sendCodeAllowed, String errorText, String email, String cooldownPolicy, int[] errorCode);

    /**
     * Codes -12 to -3 each get their own message. -1, -2 and any other value, including positive
     * ones, fall to the generic invalid-parameter message. The exception is returned rather than
     * thrown, so the caller decides when to throw it.
     */
    public static ApiException2 errorForCode(int code) {
        switch (code) {
            case -12: return new ApiException2("验证码发送失败，请稍后重试");
            case -11: return new ApiException2("登录返回无效");
            case -10: return new ApiException2("请填写昵称并选择头像");
            case -9: return new ApiException2("请输入六位验证码");
            case -8: return new ApiException2("请输入正确的邮箱");
            case -7: return new ApiException2("请输入正确的手机号");
            case -6: return new ApiException2("一键登录已失效，请重试或使用短信登录");
            case -5: return new ApiException2("请继续完成注册");
            case -4: return new ApiException2("注册步骤已失效");
            case -3: return new ApiException2("登录操作无效");
            case -2:
            case -1:
            default: return new ApiException2("登录参数无效");
        }
    }

    public static native int sendCodeResult(int state, boolean tokenState, long address, boolean type, int[] priority);
}
