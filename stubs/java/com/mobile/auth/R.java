package com.mobile.auth;

/**
 * Stand-in for the resource ids of the carrier one-click sign-in SDK's authorisation page (its
 * number, agreement and sign-in views), which a custom layout looks up.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int authsdk_number_view = 0x0a010001;
        public static final int authsdk_protocol_view = 0x0a010002;
        public static final int authsdk_login_view = 0x0a010003;

        private id() {
        }
    }
}
