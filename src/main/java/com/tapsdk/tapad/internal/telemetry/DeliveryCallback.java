package com.tapsdk.tapad.internal.telemetry;

/** Told whether the event carrying a delivery token was taken into the queue. */
public interface DeliveryCallback {
    void onDeliveryResult(String deliveryToken, boolean accepted);
}
