package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Stand-in for the carrier one-click sign-in SDK's listener of taps on its authorisation page. */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
