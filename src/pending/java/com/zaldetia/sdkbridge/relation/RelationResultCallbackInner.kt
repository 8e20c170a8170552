package com.zaldetia.sdkbridge.relation

import com.zaldetia.sdkbridge.ICallResult
import com.zaldetia.sdkbridge.ResultObject
import com.zaldetia.sdkbridge.base.ErrorResult
import com.taptap.instantgame.net.log.TapLogger

class RelationResultCallbackInner(
    @Transient private var callback: IRelationResultCallback?,
) : ICallResult {

    override fun onResult(result: ResultObject) = ICallResult.DefaultImpls.onResult(this, result)

    /**
     * Results reach the caller only through onSuccess and onError.
     */
    override fun onComplete(result: ResultObject) {
        // no-op
    }

    override fun onSuccess(result: ResultObject) {
        val relationResult = RelationResult.obtain(result)
        TapLogger.logd(
            TAG,
            "result callback success dataSize=${relationResult.dataJson?.length ?: 0}"
        )
        // With a null callback the parsed result is logged and then dropped.
        callback?.onSuccess(relationResult)
    }

    override fun onError(result: ResultObject) {
        val errorResult = ErrorResult.obtainResult(result)
        val code = RelationCallbacksKt.stableCode(errorResult)
        TapLogger.logw(TAG, "result callback failure code=$code message=${errorResult.errMsg}")
        // The failure carries the code from stableCode, which may differ from the code in
        // errorResult.
        callback?.onFailure(code, errorResult.errMsg)
    }

    private companion object {
        const val TAG = "RelationCallbacks"
    }
}
