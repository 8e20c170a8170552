/*
 * Callback for PrivacyAuthorizeManager.requirePrivacyAuthorize. The raw success is reduced to a
 * no-argument call, a raw error is converted with ErrorResult.Companion.obtainResult, and
 * completion does nothing.
 */
package com.zaldetia.sdkbridge.authorize;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

public interface IRequirePrivacyAuthorizeCallback extends ICallResult {
    void onSuccess();

    void onError(ErrorResult error);


    @Override
    default void onComplete(ResultObject result) {
        // nothing
    }

    @Override
    default void onSuccess(ResultObject result) {
        onSuccess();
    }

    @Override
    default void onError(ResultObject result) {
        onError(ErrorResult.Companion.obtainResult(result));
    }
}
