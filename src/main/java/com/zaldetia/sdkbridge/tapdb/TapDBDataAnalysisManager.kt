/*
 * Forwards a game host's analytics calls to the shared TapDBProcessClient. Every call is tagged
 * with a runtime id built from the host's current navigation. An optional completion callback is
 * wrapped into the client's callback type.
 */
package com.zaldetia.sdkbridge.tapdb

import com.taptap.instantgame.capability.dependency.tapdb.TapDBProcessClient
import com.taptap.instantgame.capability.dependency.tapdb.TapDBResultCallback
import com.taptap.instantgame.capability.dependency.tapdb.TapDBRuntimeId
import unnamed.GameHost

class TapDBDataAnalysisManager(
    private val page: GameHost,
) {
    /**
     * The client is fetched once, at construction, from the page's context.
     */
    private val client = TapDBProcessClient.getInstance(page.context)

    fun initialize(callback: Callback? = null) {
        client.initialize(runtimeId(), callback.toResultCallback())
    }

    fun logEvent(
        name: String,
        parameters: String?,
        callback: Callback? = null,
    ) {
        client.logEvent(runtimeId(), name, parameters, callback.toResultCallback())
    }

    fun logPurchasedEvent(
        orderId: String,
        product: String,
        payAmount: Double,
        currencyType: String,
        payment: String,
        additionalKey: String?,
        callback: Callback? = null,
    ) {
        client.logPurchasedEvent(
            runtimeId(),
            orderId,
            product,
            payAmount,
            currencyType,
            payment,
            additionalKey,
            callback.toResultCallback(),
        )
    }

    fun setUser(callback: Callback? = null) {
        client.setUser(runtimeId(), callback.toResultCallback())
    }

    /**
     * This takes no user id of its own and simply delegates to setUser.
     */
    fun setUserID(callback: Callback? = null) {
        setUser(callback)
    }

    /**
     * The id is rebuilt on every call, so changes in navigation between calls are picked up. A
     * null appId is replaced by "".
     */
    private fun runtimeId(): String {
        val report = page.navigation
        return TapDBRuntimeId.INSTANCE.of(report.appId ?: "", report.sessionId)
    }

    /**
     * A null Callback maps to a null TapDBResultCallback, so the client receives no listener at
     * all.
     */
    private fun Callback?.toResultCallback(): TapDBResultCallback? {
        val target = this ?: return null
        return TapDBResultCallback { code, message ->
            target.onComplete(code, message)
        }
    }

    fun interface Callback {
        fun onComplete(code: Int, errMsg: String)
    }
}
