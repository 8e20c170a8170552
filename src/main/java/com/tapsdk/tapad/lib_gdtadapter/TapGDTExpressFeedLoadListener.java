/*
 * Receives NativeExpressAD callbacks for one LoadAttempt and routes them. onADLoaded and onNoAD
 * settle the load through the attempt's loadFinished flag, so the callback gets exactly one
 * result. Click, close, exposure and render callbacks look up the session registered for the view
 * and forward the event to it. Sessions are added to the attempt's map on load and taken out
 * through removeSession, after which events for that view are ignored.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.util.Log;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 优量汇模板广告加载回调，将加载结果和展示事件分发给对应会话。
 */
class TapGDTExpressFeedLoadListener implements NativeExpressAD.NativeExpressADListener {
    final TapGDTExpressFeedAdLoader.LoadAttempt loadAttempt;
    final AdapterLoadCallback callback;

    public TapGDTExpressFeedLoadListener(
            TapGDTExpressFeedAdLoader.LoadAttempt loadAttempt,
            AdapterLoadCallback adapterLoadCallback
    ) {
        this.loadAttempt = loadAttempt;
        this.callback = adapterLoadCallback;
    }

    /**
     * Static entry point for taking a view's session out of the attempt's map.
     */
    public static void removeSession(TapGDTExpressFeedLoadListener listener, NativeExpressADView nativeExpressADView) {
        listener.removeSessionEntry(nativeExpressADView);
    }

    private void removeSessionEntry(NativeExpressADView nativeExpressADView) {
        this.loadAttempt.sessions.remove(nativeExpressADView);
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        TapGDTExpressFeedSession tapGDTExpressFeedSession;
        // A null view, or a view with no registered session, is ignored; the same guard is used by
        // every per-view callback below.
        if (nativeExpressADView == null || (tapGDTExpressFeedSession = this.loadAttempt.sessions.get(nativeExpressADView)) == null) {
            return;
        }
        tapGDTExpressFeedSession.onClick();
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        TapGDTExpressFeedSession tapGDTExpressFeedSession;
        if (nativeExpressADView == null || (tapGDTExpressFeedSession = this.loadAttempt.sessions.get(nativeExpressADView)) == null) {
            return;
        }
        tapGDTExpressFeedSession.onClose();
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        TapGDTExpressFeedSession tapGDTExpressFeedSession;
        if (nativeExpressADView == null || (tapGDTExpressFeedSession = this.loadAttempt.sessions.get(nativeExpressADView)) == null) {
            return;
        }
        tapGDTExpressFeedSession.onShow();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Only the first result counts: an onADLoaded that arrives after a success or failure has
        // been reported is ignored.
        if (!this.loadAttempt.loadFinished.compareAndSet(false, true)) {
            return;
        }
        // Null entries are skipped, so the success list can be shorter than the provider's list; a
        // null list is reported as success with an empty list.
        ArrayList arrayList = new ArrayList();
        if (list != null) {
            for (NativeExpressADView nativeExpressADView : list) {
                if (nativeExpressADView == null) {
                    continue;
                }
                // Each session gets its own destroy action, built from this listener and its view.
                TapGDTExpressFeedSession tapGDTExpressFeedSession = new TapGDTExpressFeedSession(this.loadAttempt.nativeExpressAd, nativeExpressADView, new LoadAttemptDispatcher(0, this, nativeExpressADView));
                this.loadAttempt.sessions.put(nativeExpressADView, tapGDTExpressFeedSession);
                arrayList.add(tapGDTExpressFeedSession);
            }
        }
        this.callback.onSuccess(arrayList);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onNoAD(AdError adError) {
        int errorCode = adError == null ? -1 : adError.getErrorCode();
        String errorMsg = adError == null ? "" : adError.getErrorMsg();
        // If the load is already settled, the code and message are only logged and no callback
        // runs.
        if (this.loadAttempt.loadFinished.compareAndSet(false, true)) {
            this.callback.onFailure(errorCode, errorMsg);
        } else {
            Log.i("TapADN", "广告渲染失败，失败原因" + errorCode + ',' + errorMsg);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        TapGDTExpressFeedSession tapGDTExpressFeedSession;
        if (nativeExpressADView == null || (tapGDTExpressFeedSession = this.loadAttempt.sessions.get(nativeExpressADView)) == null) {
            return;
        }
        // The view keeps its session entry after a render failure, so later events for it are
        // still forwarded.
        tapGDTExpressFeedSession.onRenderFailure();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        TapGDTExpressFeedSession tapGDTExpressFeedSession;
        if (nativeExpressADView == null || (tapGDTExpressFeedSession = this.loadAttempt.sessions.get(nativeExpressADView)) == null) {
            return;
        }
        tapGDTExpressFeedSession.onRenderSuccess();
    }
}
