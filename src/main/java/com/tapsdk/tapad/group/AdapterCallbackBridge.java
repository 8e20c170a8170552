package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.ads.AdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One load's callback between a network's loader and the group: the sessions it loads reach the
 * group wrapped as the group's ads; failures and the provider load pass through unchanged.
 */
public final class AdapterCallbackBridge implements AdapterLoadCallback<AdapterAdSession> {
    public final AdapterLoadCallback callback;
    public final SpiCallbackWrapper wrapper;

    public AdapterCallbackBridge(AdapterLoadCallback callback, SpiCallbackWrapper wrapper) {
        this.callback = callback;
        this.wrapper = wrapper;
    }

    @Override
    public void onSuccess(List<? extends AdapterAdSession> sessions) {
        List<AdData> ads = new ArrayList<>(sessions == null ? 0 : sessions.size());
        if (sessions != null) {
            for (AdapterAdSession session : sessions) {
                if (session != null) {
                    ads.add(wrapper.wrap(session));
                }
            }
        }
        callback.onSuccess(ads);
    }

    @Override
    public void onFailure(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onProviderLoad(Runnable load, AdapterConsumer<Map<String, Object>> noFillLoss) {
        callback.onProviderLoad(load, noFillLoss);
    }
}
