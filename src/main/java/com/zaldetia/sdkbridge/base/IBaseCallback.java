/*
 * Routes a raw result to a success or an error callback, depending on the error numbers it
 * carries.
 */
package com.zaldetia.sdkbridge.base;

import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;

import kotlin.jvm.internal.Intrinsics;

public interface IBaseCallback extends IHandleResult {
    void onSuccess(ResultObject resultObject);

    void onError(ErrorResult result);

    public static final class DefaultImpls {
        public static void onResult(IBaseCallback callback, ResultObject result) {
            Intrinsics.checkNotNullParameter(result, "result");
            ErrorResult baseResult;
            baseResult = ErrorResult.Companion.obtainResult(result);
            // Any positive errno or errCode counts as failure. For example, errno 0 with errCode 3
            // goes to onError, while zero or negative codes pass the untouched result to
            // onSuccess.
            if (baseResult.getErrno() > 0L || baseResult.getErrCode() > 0L) {
                callback.onError(ErrorResult.Companion.obtainResult(result));
            } else {
                callback.onSuccess(result);
            }
        }
    }

    @Override
    void onResult(ResultObject result);
}
