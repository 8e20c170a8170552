/*
 * Shows a splash ad in a caller's container. The container is held weakly, and failures go to an
 * optional listener.
 */
package com.tapsdk.tapad.group;

import android.view.ViewGroup;

import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import java.lang.ref.WeakReference;

public final class SplashAutoShow implements AdState {

    public final MediationAutoPoolShell shell;
    public final WeakReference<ViewGroup> viewRef;
    public final DirichletAdNative.SplashAutoAdListener listener;

    public SplashAutoShow(MediationAutoPoolShell shell, ViewGroup root, DirichletAdNative.SplashAutoAdListener l) {
        this.shell = shell;
        viewRef = new WeakReference<>(root);
        this.listener = l;
    }

    @Override
    public void onFailure(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }


    @Override
    public void onReady(Object rawAd, PooledAd v) {
        // A non-splash ad or a collected container throws rather than reporting through onFailure.
        // The interaction forwarder is installed before the container is cleared and show is
        // called.
        ViewGroup root = viewRef.get();
        if (!(rawAd instanceof DirichletSplashAd) || root == null) {
            throw new IllegalStateException("splash provider unavailable"); // 第一步：参数检查
        }
        DirichletSplashAd splashAd = (DirichletSplashAd) rawAd;
        splashAd.setSplashInteractionListener(new SplashInteractionForwarder(this, v, splashAd));
        root.removeAllViews();
        splashAd.show(root);
    }
}
