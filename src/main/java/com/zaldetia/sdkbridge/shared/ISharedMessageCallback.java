/*
 * Converts a successful result into a SharedMessageResult through
 * SharedMessageResult.Companion.obtain and passes it to the abstract onSuccess. onResult keeps the
 * IBaseCallback default dispatch.
 */
package com.zaldetia.sdkbridge.shared;

import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.IBaseCallback;

public abstract class ISharedMessageCallback implements IBaseCallback {
    public abstract void onSuccess(SharedMessageResult sharedMessageResult);

    @Override // com.zaldetia.sdkbridge.base.IBaseCallback, com.zaldetia.sdkbridge.ICallResult
    public void onResult(ResultObject result) {
        IBaseCallback.DefaultImpls.onResult(this, result);
    }

    @Override
    public void onSuccess(ResultObject result) {
        onSuccess(SharedMessageResult.Companion.obtain(result));
    }
}
