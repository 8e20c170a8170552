/*
 * Exposes TapDBMainProcessService through the AIDL stub. Each incoming call is wrapped in a lambda
 * and handed to either service.enqueueOperation or service.enqueueEventOperation. Nullable AIDL
 * strings are mostly turned into empty strings before they reach the service. Any callback is
 * passed both to the enqueue method and to the service operation.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.os.IBinder
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBMainProcessService

class TapDBMainProcessServiceBinder(
    private val service: TapDBMainProcessService
) : ITapDBMainProcessService.Stub() {

    /**
     * The runtime's descriptive fields become empty strings when null. userId is forwarded still
     * nullable, and owner and callback are passed through unchanged.
     */
    override fun initialize(
        runtimeId: String?,
        miniAppId: String?,
        region: String?,
        engineType: String?,
        sdkVersion: String?,
        hostVersion: String?,
        userId: String?,
        owner: IBinder?,
        callback: ITapDBCallback?
    ) {
        service.enqueueOperation(callback) {
            service.initializeRuntime(
                runtimeId.orEmpty(),
                miniAppId.orEmpty(),
                region.orEmpty(),
                engineType.orEmpty(),
                sdkVersion.orEmpty(),
                hostVersion.orEmpty(),
                userId,
                owner,
                callback
            )
        }
    }

    override fun logEvent(runtimeId: String?, name: String?, propertiesJson: String?, callback: ITapDBCallback?) {
        // Event-style calls (this one, logPurchasedEvent and setUser) go through
        // enqueueEventOperation rather than enqueueOperation. propertiesJson is forwarded still
        // nullable.
        service.enqueueEventOperation(callback) {
            service.logEvent(runtimeId.orEmpty(), name.orEmpty(), propertiesJson, callback)
        }
    }

    override fun logPurchasedEvent(
        runtimeId: String?,
        orderId: String?,
        product: String?,
        amount: Double,
        currencyType: String?,
        payment: String?,
        propertiesJson: String?,
        callback: ITapDBCallback?
    ) {
        // amount is a primitive Double and is forwarded untouched; only the string fields fall
        // back to empty.
        service.enqueueEventOperation(callback) {
            service.logPurchasedEvent(
                runtimeId.orEmpty(),
                orderId.orEmpty(),
                product.orEmpty(),
                amount,
                currencyType.orEmpty(),
                payment.orEmpty(),
                propertiesJson,
                callback
            )
        }
    }

    override fun onBackground(runtimeId: String?) {
        // Lifecycle notifications carry no callback, so enqueueOperation is called without one.
        service.enqueueOperation {
            service.background(runtimeId.orEmpty())
        }
    }

    override fun onForeground(runtimeId: String?) {
        service.enqueueOperation {
            service.foreground(runtimeId.orEmpty())
        }
    }

    override fun setUser(runtimeId: String?, callback: ITapDBCallback?) {
        service.enqueueEventOperation(callback) {
            service.setUser(runtimeId.orEmpty(), callback)
        }
    }

    override fun stop(runtimeId: String?, callback: ITapDBCallback?) {
        // Stopping takes a callback but uses enqueueOperation, not enqueueEventOperation.
        service.enqueueOperation(callback) {
            service.stopRuntime(runtimeId.orEmpty(), callback)
        }
    }
}
