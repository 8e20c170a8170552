package com.u3d.webglhost.runtime.listener;

import com.u3d.webglhost.runtime.TJException;

/**
 * A handle listener that takes a failure as a code and a message; a failure that is no
 * TJException comes as code -1.
 */
public interface OnTJHandleSimpleListener extends OnTJHandleListener {
    void onFailure(int code, String message);

    @Override
    default void onFailure(Throwable th) {
        if (th instanceof TJException) {
            TJException e = (TJException) th;
            onFailure(e.getCode(), e.getErrorMessage());
        } else {
            onFailure(-1, th == null ? null : th.getMessage());
        }
    }
}
