package com.tapsdk.tapad.group.config;

import android.content.Context;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.internal.runtime.MediationResultCallback;

import org.json.JSONObject;

/**
 * The runtime start's config request for one init: its adapter commands start adapter init, any
 * failure fails the init (both only while the init is still the latest).
 */
public final class ConfigRequestCallback implements MediationResultCallback {
    public final AdNetworkInitializer dispatcher;
    public final long requestId;
    public final Context context;
    public final DirichletAdConfig config;
    public final DirichletSdk.InitListener receiver;

    public ConfigRequestCallback(AdNetworkInitializer dispatcher, long requestId, Context context,
                                 DirichletAdConfig config, DirichletSdk.InitListener receiver) {
        this.dispatcher = dispatcher;
        this.requestId = requestId;
        this.context = context;
        this.config = config;
        this.receiver = receiver;
    }

    @Override
    public void onResult(JSONObject result) {
        dispatcher.startAdapterInit(context, requestId, config, result, receiver);
    }

    @Override
    public void onFailure(int code, String reason, JSONObject result) {
        dispatcher.failInit(requestId, receiver, code, reason);
    }

    @Override
    public void onError(int code, String reason) {
        dispatcher.failInit(requestId, receiver, code, reason);
    }
}
