/*
 * Splits one result callback into success, error and completion hooks: DefaultImpls.onResult reads
 * the error fields, calls onSuccess or onError, then calls onComplete in either case.
 */
package com.zaldetia.sdkbridge;

import com.zaldetia.sdkbridge.base.ErrorResult;

import kotlin.jvm.internal.Intrinsics;

public interface ICallResult extends IHandleResult {
    void onError(ResultObject result);
    void onSuccess(ResultObject result);
    void onComplete(ResultObject result);
    @Override
    void onResult(ResultObject result);
    public final static class DefaultImpls {
        public static void onResult(ICallResult callback,ResultObject result) {
            Intrinsics.checkNotNullParameter(result,"result");
            ErrorResult errResult =  ErrorResult.Companion.obtainResult(result);
            // Success needs both fields at zero or below; errno 0 with errCode 5 goes to onError.
            if (errResult.getErrno() <= 0 && errResult.getErrCode() <= 0) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
            callback.onComplete(result);
        }
    }
}
