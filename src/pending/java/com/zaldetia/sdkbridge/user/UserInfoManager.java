package com.zaldetia.sdkbridge.user;

import com.zaldetia.sdkbridge.base.BaseCrossBridge;

import unnamed.ObjectManager;
import unnamed.CommonUtils2;
import unnamed.NativeBridge2;

public final class UserInfoManager extends BaseCrossBridge {

    /**
     * Java requires super() to run first, so the arguments reach the base bridge before these null
     * checks run.
     */
    public UserInfoManager(ObjectManager crossObjectMgr, NativeBridge2 nativeBridge) {
        super(crossObjectMgr, nativeBridge, "WxUserInformation");
        CommonUtils2.checkParameterNotNull(crossObjectMgr, "crossObjectMgr");
        CommonUtils2.checkParameterNotNull(nativeBridge, "nativeBridge");
    }

    /**
     * Only the callback is checked; langCo is passed on unchecked and may be null.
     */
    public final void getUserInfo(boolean forceRefresh, String langCo, IGetUserInfoCallback userInfoCallback) {
        CommonUtils2.checkParameterNotNull(userInfoCallback, "userInfoCallback");
        UserInfoManagerUtils.Companion.getUserInfoInner(this, Boolean.valueOf(forceRefresh), langCo, userInfoCallback);
    }
}
