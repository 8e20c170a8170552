/*
 * Listener type for rewarded video ad errors that turns the inherited success callback into a
 * no-op.
 */
package com.zaldetia.sdkbridge.ad;

import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.IBaseCallback;

public interface IRewardedVideoAdOnErrorCallback extends IBaseCallback {

    @Override
    default void onSuccess(ResultObject result) {
        // nothing
    }
}
