package com.tapsdk.tapad.oaid.impl;

import com.tapsdk.tapad.oaid.IGetter;

/** The AIDL fallback's getter: what the service answers goes to the request it serves. */
public final class OaidCallbackHandler implements IGetter {
    public final OaidRequest request;

    public OaidCallbackHandler(OaidRequest request) {
        this.request = request;
    }

    @Override
    public void onOAIDGetComplete(String result) {
        request.onOAIDGetComplete(result);
    }

    @Override
    public void onOAIDGetError(Exception error) {
        request.onOAIDGetError(error);
    }
}
