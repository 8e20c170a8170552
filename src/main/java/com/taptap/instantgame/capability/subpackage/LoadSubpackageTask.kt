/*
 * Routes JS cross-method calls to the base download logic. loadSubpackage starts an async
 * download, loadSubpackageSync blocks and returns the boolean outcome, and onProgressUpdate
 * registers the progress handler. Any other method name is ignored and returns NONE.
 */
package com.taptap.instantgame.capability.subpackage

import unnamed.CrossResult
import unnamed.LogChannel
import unnamed.RequestPayload

class LoadSubpackageTask : BaseSubpackageTask() {
    override fun getTaskName(): String {
        return "loadSubPackage"
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val handler = param.parsedResult
        val method = param.method
        LogChannel.instance.i(TAG, "onCrossMethod $method, ${param.element}")
        when (method) {
            "loadSubpackage" -> {
                // The returned value is discarded, so JS learns the outcome only through the
                // loadSubPackage:ok or :fail event.
                onPreDownloadSubpackage(param.element, param.parsedResult)
            }
            "loadSubpackageSync" -> {
                return onPreDownloadSubpackage(param.element, handler, true)
            }
            "onProgressUpdate" -> {
                onProgressUpdate(handler)
            }
        }
        return CrossResult.NONE
    }

    companion object {
        private const val TAG = "SubpackageTask"
    }
}
