/*
 * Adapts an AuthPageStyle object to the IIShareManager interface by exposing its share listener
 * and its show-share flag; a null AuthPageStyle makes both getters return null.
 */
package com.taptap.instantgame.capability.share;

import com.taptap.instantgame.capability.dependency.share.IIShareListener;
import com.taptap.instantgame.capability.dependency.share.IIShareManager;
import com.taptap.instantgame.capability.openapis.TapShare;

import unnamed.AuthPageStyle;
import unnamed.ShareCompleteListener;

public final class ShareMangerDelegate implements IIShareManager {
    private final AuthPageStyle shareManager;

    public ShareMangerDelegate(AuthPageStyle shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    public IIShareListener getShareListener() {
        // The listener comes from the object's tapShare field; with no manager or no listener,
        // null is returned instead of a wrapper.
        final ShareCompleteListener originalListener = this.shareManager != null ? (TapShare) ((AuthPageStyle) this.shareManager).tapShare : null;
        // Each call that reaches here builds a fresh wrapper that forwards completion events
        // unchanged.
        return originalListener != null ? new IIShareListener() {
            @Override
            public void onShareComplete(String shareType, boolean success, String errorMsg) {
                originalListener.onShareComplete(shareType, success, errorMsg);
            }
        } : null;
    }

    @Override
    public Boolean isShowShare() {
        return this.shareManager != null ? ((AuthPageStyle) this.shareManager).showShare : null;
    }
}
