/*
 * Adapts raw bridge callbacks for RewardedVideoAdManager.load into a no-argument success and an
 * ErrorResult-typed error. Errors are converted through ErrorResult.Companion.obtainResult.
 * onResult delegates to ICallResult.DefaultImpls, and completion is ignored.
 */
package com.zaldetia.sdkbridge.ad;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

public abstract class IRewardedVideoAdShowCallback implements ICallResult {

    public abstract void onSuccess();

    public abstract void onError(ErrorResult error);

    @Override
    public void onSuccess(ResultObject result) {
        onSuccess();
    }

    @Override
    public void onError(ResultObject result) {
        onError(ErrorResult.Companion.obtainResult(result));
    }

    @Override
    public void onResult(ResultObject result) {
        ICallResult.DefaultImpls.onResult(this, result);
    }

    @Override
    public void onComplete(ResultObject result) {
        // nothing
    }
}
