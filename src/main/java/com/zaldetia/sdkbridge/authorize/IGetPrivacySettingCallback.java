/*
 * Callback for PrivacyAuthorizeManager.getPrivacySetting that turns raw bridge results into typed
 * values. Success is parsed by PrivacySettingResult.Companion.obtainResult, errors by
 * ErrorResult.Companion.obtainResult, and completion is ignored.
 */
package com.zaldetia.sdkbridge.authorize;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

public interface IGetPrivacySettingCallback extends ICallResult {

    void onSuccess(PrivacySettingResult setting);

    void onError(ErrorResult error);

    @Override
    default void onComplete(ResultObject result) {
        // nothing
    }

    @Override
    default void onSuccess(ResultObject result) {
        onSuccess(PrivacySettingResult.Companion.obtainResult(result));
    }

    @Override
    default void onError(ResultObject result) {
        onError(ErrorResult.Companion.obtainResult(result));
    }

}
