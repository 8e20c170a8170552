/*
 * Receives the user info result on success, or a bare error with no details.
 */
package com.zaldetia.sdkbridge.user;

import com.taptap.instantgame.capability.openapis.internal.bean.WxUserInfoResult;

public interface IGetUserInfoCallback {
    void onSuccess(WxUserInfoResult wxUserInfoResult);

    void onError();
}
