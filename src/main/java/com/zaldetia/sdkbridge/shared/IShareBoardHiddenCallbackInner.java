/*
 * Maps the generic ResultObject callbacks onto a simpler pair. A success calls the no-argument
 * onSuccess. An error is converted with ErrorResult.Companion.obtainResult and passed to
 * onError(ErrorResult). Completion does nothing. Implementers forward their ResultObject overrides
 * to DefaultImpls, and onResult keeps ICallResult's default.
 */
package com.zaldetia.sdkbridge.shared;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

public interface IShareBoardHiddenCallbackInner extends ICallResult {

    public static final class DefaultImpls {
        public static void onResult(IShareBoardHiddenCallbackInner callback, ResultObject result) {
            ICallResult.DefaultImpls.onResult(callback, result);
        }

        /**
         * Empty, so completion adds nothing beyond the success or error call.
         */
        public static void onComplete(IShareBoardHiddenCallbackInner callback, ResultObject result) {
        }

        public static void onError(IShareBoardHiddenCallbackInner callback, ResultObject result) {
            callback.onError(ErrorResult.Companion.obtainResult(result));
        }

        public static void onSuccess(IShareBoardHiddenCallbackInner callback, ResultObject result) {
            callback.onSuccess();
        }
    }

    @Override
    void onComplete(ResultObject result);

    @Override
    void onError(ResultObject result);

    void onError(ErrorResult errorResult);

    void onSuccess();

    @Override
    void onSuccess(ResultObject result);
}
