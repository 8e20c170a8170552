/*
 * Loads express template feed ads. load fails at once with code 9999 unless TapGDTManagerHolder
 * has flagged a successful init; otherwise it creates a LoadAttempt and starts it. Each
 * LoadAttempt owns one NativeExpressAD, a map from returned ad views to their sessions, and the
 * flag that lets only one load result through. The listener that the attempt registers fills both.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 优量汇 express feed 模板广告加载器。
 */
public final class TapGDTExpressFeedAdLoader implements AdapterExpressFeedLoader {

    @Override
    public void load(
            Context ctx,
            AdapterLoadRequest loadRequest,
            AdapterLoadCallback<AdapterExpressFeedSession> loadCallback
    ) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            loadCallback.onFailure(9999, "gdt sdk not init");
            return;
        }
        new LoadAttempt(ctx, loadRequest, loadCallback).start();
    }

    /**
     * 一次原生模板广告加载尝试，封装加载请求、结果分发和会话生命周期。
     */
    public static final class LoadAttempt {

        private final AdapterLoadCallback<AdapterExpressFeedSession> callback;
        private final int adCount;
        final NativeExpressAD nativeExpressAd;
        /**
         * Filled by the listener when ads load; listener events for views that are not in this map
         * are ignored.
         */
        final ConcurrentHashMap<NativeExpressADView, TapGDTExpressFeedSession> sessions = new ConcurrentHashMap<>();
        final AtomicBoolean loadFinished = new AtomicBoolean(false);

        public LoadAttempt(
                Context context,
                AdapterLoadRequest loadRequest,
                AdapterLoadCallback<AdapterExpressFeedSession> callback
        ) {
            this.callback = callback;
            this.adCount = loadRequest.getAdCount();

            // The value from pxToDp is truncated to an int, so a result below 1 becomes 0; a width
            // of 0 then falls back to MATCH_PARENT and a height of 0 to WRAP_CONTENT.
            int width = (int) AdapterViewSupport.pxToDp(context, loadRequest.getAcceptedWidthPx());
            int height = (int) AdapterViewSupport.pxToDp(context, loadRequest.getAcceptedHeightPx());
            if (height == 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (width == 0) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            nativeExpressAd = new NativeExpressAD(
                    context,
                    new ADSize(width, height),
                    loadRequest.getPlacementId(),
                    new TapGDTExpressFeedLoadListener(this, callback));
        }

        public void start() {
            // The request's ad count is passed to loadAD, and a no-fill notice goes to the
            // NativeExpressAD's loss notification.
            GDTLoadInvocation.run(
                    callback,
                    () -> nativeExpressAd.loadAD(adCount),
                    nativeExpressAd::sendLossNotification);
        }
    }
}
