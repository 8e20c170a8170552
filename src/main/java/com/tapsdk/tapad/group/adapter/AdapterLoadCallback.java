package com.tapsdk.tapad.group.adapter;

import java.util.List;
import java.util.Map;

public interface AdapterLoadCallback<T> {
    void onSuccess(List<? extends T> sessions);

    void onFailure(int code, String message);

    /**
     * Runs the network's load call. A callback that settles no-fill losses keeps noFillLoss to
     * hand the loss notice to the network; by default the load just runs.
     */
    default void onProviderLoad(Runnable load, AdapterConsumer<Map<String, Object>> noFillLoss) {
        load.run();
    }
}
