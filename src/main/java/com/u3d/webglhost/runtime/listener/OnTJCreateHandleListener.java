package com.u3d.webglhost.runtime.listener;

import com.u3d.webglhost.runtime.TJGameHandle;

public interface OnTJCreateHandleListener {
    void onSuccess(TJGameHandle handle);

    void onFailure(Throwable th);
}
