/*
 * Cross bridge bound to the "WxUserInformation" name; its one call forwards a user-info request to
 * the companion helper in UserInfoManagerUtils.
 */
package com.zaldetia.sdkbridge.user;

import com.zaldetia.sdkbridge.base.BaseCrossBridge;

import unnamed.ObjectManager;
import unnamed.NativeBridgeCrossObject;
import kotlin.jvm.internal.Intrinsics;

public final class UserInfoManager extends BaseCrossBridge {

    public UserInfoManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge) {
        super(crossObjectMgr, nativeBridge, "WxUserInformation");
        // These checks run only after the super call, which receives the arguments first.
        Intrinsics.checkNotNullParameter(crossObjectMgr, "crossObjectMgr");
        Intrinsics.checkNotNullParameter(nativeBridge, "nativeBridge");
    }

    public final void getUserInfo(boolean forceRefresh, String langCo, IGetUserInfoCallback userInfoCallback) {
        Intrinsics.checkNotNullParameter(userInfoCallback, "userInfoCallback");
        // Only the callback is checked; langCo may be null, and forceRefresh is boxed before
        // forwarding.
        UserInfoManagerUtils.Companion.getUserInfoInner(this, Boolean.valueOf(forceRefresh), langCo, userInfoCallback);
    }
}
