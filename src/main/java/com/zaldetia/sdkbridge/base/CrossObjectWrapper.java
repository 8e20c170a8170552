/*
 * Passes a cross object's identity, disposal, initialisation, method calls and activity results
 * through to the wrapped object. Lifecycle notices for reset, show, hide, configuration change and
 * page destroy stop here and are not passed on.
 */
package com.zaldetia.sdkbridge.base;

import android.content.Intent;
import android.content.res.Configuration;

import unnamed.CrossObject;
import unnamed.CrossResult;
import unnamed.GameHost;
import unnamed.RequestPayload;
import kotlin.jvm.internal.Intrinsics;

public final class CrossObjectWrapper implements CrossObject {
    private final CrossObject crossObject;

    public CrossObjectWrapper(CrossObject crossObject) {
        Intrinsics.checkNotNullParameter(crossObject, "crossObject");
        this.crossObject = crossObject;
    }

    @Override
    public String getClassName() {
        return crossObject.getClassName();
    }

    @Override
    public boolean getDisposed() {
        return crossObject.getDisposed();
    }

    @Override
    public void setDisposed(boolean disposed) {
        crossObject.setDisposed(disposed);
    }

    @Override
    public long getJsHandle() {
        return crossObject.getJsHandle();
    }

    @Override
    public long getNativeHandle() {
        return crossObject.getNativeHandle();
    }

    @Override
    public void dispose() {
        crossObject.dispose();
    }

    @Override
    public void onInitCrossObject(GameHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        crossObject.onInitCrossObject(page);
    }

    /**
     * BaseCrossBridge's init and call reach the wrapped object through this method, and the
     * wrapped object's reply is returned unchanged.
     */
    @Override
    public CrossResult onCrossMethod(RequestPayload crossParam) {
        Intrinsics.checkNotNullParameter(crossParam, "crossParam");
        return crossObject.onCrossMethod(crossParam);
    }

    /**
     * Not forwarded: reset, onShow, onHide and onPageDestroy leave the wrapped object untouched.
     */
    @Override
    public void reset() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        crossObject.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the argument is null-checked; the wrapped object never receives configuration
        // changes.
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
    }

    @Override
    public void onPageDestroy() {
    }
}
