package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier one-click sign-in SDK's result listener. Each result is the SDK's JSON
 * text: {"code": ..., "msg": ...}, with "token" when code is 600000.
 */
public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
