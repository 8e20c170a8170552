package com.tencent.connect.common;

import android.content.Intent;
import android.util.SparseArray;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ Open SDK's listener registry (com.tencent.connect.common.UIListenerManager),
 * not served by any registry: keeps the listener of each pending request code and hands the QQ
 * app's answer to it.
 */
public final class UIListenerManager {
    private static final UIListenerManager INSTANCE = new UIListenerManager();

    private final SparseArray<IUiListener> listeners = new SparseArray<>();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListenerWithRequestcode(int requestCode, IUiListener listener) {
        listeners.put(requestCode, listener);
    }

    public synchronized IUiListener getListnerWithRequestCode(int requestCode) {
        return listeners.get(requestCode);
    }

    /**
     * An "action_login" answer carries the response JSON under key_response, or an error code and
     * message when the QQ app refused.
     */
    public void handleDataToListener(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onCancel();
            return;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onComplete(new JSONObject());
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "response is not JSON", response));
        }
    }
}
