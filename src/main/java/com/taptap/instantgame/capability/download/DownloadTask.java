package com.taptap.instantgame.capability.download;

import unnamed.CrossResult;
import unnamed.JsBoundObject;
import unnamed.RequestPayload;

/**
 * The download task a game may create by name (listed in ApiRegistry.SUPPORTED_APIS). No file of
 * the app names a method of it, so every call answers that it is not handled here.
 */
public final class DownloadTask extends JsBoundObject {

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        return CrossResult.unhandled;
    }
}
