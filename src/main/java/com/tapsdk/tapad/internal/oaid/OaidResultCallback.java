/*
 * Adapts an OaidResultHandler to ResultCallback: a successful result is cast to OaidInfo and
 * forwarded, and any error is replaced by the client's error result with code 1004.
 */
package com.tapsdk.tapad.internal.oaid;

import com.tapsdk.tapad.internal.utils.ResultCallback;

/**
 * OAID 结果回调适配器
 * 将 OaidResultHandler 适配为 ResultCallback
 */
public final class OaidResultCallback implements ResultCallback {

    public final MsaOaidClient client;
    public final OaidResultHandler callback;

    public OaidResultCallback(MsaOaidClient client, OaidResultHandler callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // 成功回调
        OaidInfo oaidInfo = (OaidInfo) result;
        callback.onResult(oaidInfo);
    }

    @Override
    public final void onError(Exception error) {
        // 异常回调
        error.getMessage();
        // The exception's message is read and discarded; only code 1004 reaches the handler.
        callback.onResult(client.buildErrorResult(1004, "OAID client init interrupted"));
    }
}
