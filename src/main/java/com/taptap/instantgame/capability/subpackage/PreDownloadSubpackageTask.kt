/*
 * Routes cross-method calls for subpackage pre-downloading. A preDownloadSubpackage request starts
 * onPreDownloadSubpackage in a coroutine on a new main scope. An onProgressUpdate request is
 * forwarded directly with the parsed callback.
 */
package com.taptap.instantgame.capability.subpackage

import unnamed.CrossResult
import unnamed.ContainerLog
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import kotlinx.coroutines.launch

class PreDownloadSubpackageTask : BaseSubpackageTask() {

    companion object {
        private const val TAG = "SubpackageTask"
    }

    override fun getTaskName() = "preDownloadSubpackage"

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        ContainerLog.logger.i(TAG, "onCrossMethod ${param.method}, ${param.element}")
        when (param.method) {
            "preDownloadSubpackage" -> {
                // A fresh scope is created for each request, so this method returns at once and
                // nothing here cancels the launched work.
                ThemisSdkUtils.createMainScope().launch {
                    onPreDownloadSubpackage(param.element, param.parsedResult)
                }
            }

            "onProgressUpdate" -> onProgressUpdate(param.parsedResult)
        }
        // Unknown method names fall through and also get the empty result.
        return CrossResult.EMPTY
    }
}
