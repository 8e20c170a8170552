/*
 * Listener used for rewarded video ad load events; the inherited result callback discards its
 * payload and calls the no-argument onSuccess.
 */
package com.zaldetia.sdkbridge.ad;

import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.IBaseCallback;

public interface IRewardedVideoAdOnShowCallback extends IBaseCallback {
    @Override
    default void onSuccess(ResultObject result) {
        onSuccess();
    }

    void onSuccess();
}
