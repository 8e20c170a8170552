/*
 * Reports a shared library load: its path on success, else the Throwable.
 */
package com.u3d.webglhost.dynamicres.shared;

public interface OnLoadSharedLibraryListener {
    void onSuccess(String path);

    void onFailure(Throwable th);
}
