package com.u3d.webglhost.runtime.listener;

public interface OnFirstFrameRenderedListener {
    void onFirstFrameRendered();
}
