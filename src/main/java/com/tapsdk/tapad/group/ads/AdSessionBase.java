package com.tapsdk.tapad.group.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One loaded ad of any format around the network adapter's session: it is the session's event
 * sink, reports what the ad does to the mediation core, sends the bidding notices and tears the
 * session down once. Format classes add their listener on top.
 */
public abstract class AdSessionBase extends AdData implements AdapterAdEventSink {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final AdapterAdSession session;
    public final NoticeReporter reporter = new NoticeReporter();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /** The public facade (DirichletBannerAd ...) handed to the host, held weakly. */
    public volatile WeakReference<Object> facade;
    public final AtomicReference<AdSlotConfig> sizeRef = new AtomicReference<>();
    public final Map<String, Object> extras = new ConcurrentHashMap<>();
    public volatile String adId;
    public volatile String sceneName;
    public volatile boolean closed;
    public volatile Runnable timeoutTask;
    /** Notices still on their way to the adapter; the adapter session is destroyed after the last. */
    private final AtomicInteger pendingNotices = new AtomicInteger();
    private final AtomicBoolean sessionReleased = new AtomicBoolean(false);

    public AdSessionBase(AdapterAdSession session) {
        this.session = session;
        session.setEventSink(this);
    }

    public String adId() {
        return adId;
    }

    public Map<String, Object> extras() {
        return extras;
    }

    public String getSceneName() {
        return sceneName;
    }

    public Object getAdInfo() {
        return getNetworkType();
    }

    public boolean isProviderHosted() {
        return true;
    }

    /** Usable for a show: not destroyed, not closed and still valid by its network. */
    public boolean hasValidState() {
        if (destroyed.get() || closed) {
            return false;
        }
        try {
            return session.isValid();
        } catch (Throwable t) {
            return false;
        }
    }

    public Map<String, Object> buildExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        try {
            Map<String, Object> metadata = session.getMetadata();
            if (metadata != null) {
                info.putAll(metadata);
            }
        } catch (Throwable ignored) {
        }
        info.putAll(extras);
        String trackId = getTrackId();
        if (trackId != null) {
            info.put("track_id", trackId);
        }
        info.put("adn_name", getNetworkType() == null ? "" : getNetworkType().getName());
        return info;
    }

    /** The host's own auction won: ecpm is the highest losing price. */
    public void reportWin(long ecpm) {
        reporter.reportSecondPrice(this, ecpm);
    }

    /** The host's own auction lost to winBidder at ecpm. */
    public void reportLoss(long ecpm, String lossReason, String winBidder) {
        reporter.reportSettlementLoss(this, ecpm, lossReason, winBidder);
    }

    /**
     * Held by a notice on its way to the adapter: the returned task runs when the notice is done.
     * Null once the session is released, as the adapter can no longer be told anything.
     */
    public Runnable getAdapterTask() {
        pendingNotices.incrementAndGet();
        if (destroyed.get()) {
            if (pendingNotices.decrementAndGet() == 0) {
                destroySession();
            }
            return null;
        }
        AtomicBoolean done = new AtomicBoolean(false);
        return () -> {
            if (done.compareAndSet(false, true) && pendingNotices.decrementAndGet() == 0 && destroyed.get()) {
                destroySession();
            }
        };
    }

    public void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }

    public void markClosed() {
        closed = true;
    }

    public void cancelTimeout() {
        Runnable task = timeoutTask;
        timeoutTask = null;
        if (task != null) {
            MAIN_HANDLER.removeCallbacks(task);
        }
    }

    @Override
    public void destroy() {
        release();
    }

    /** The host's destroy: frees everything once. */
    public void release() {
        releaseResources();
    }

    /** Views the format class attached; called once from releaseResources. */
    public void releaseView() {
    }

    public final void releaseResources() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        cancelTimeout();
        try {
            releaseView();
        } catch (Throwable ignored) {
        }
        reporter.state.destroyed = true;
        MediationShowAdmissionBridge.releaseHandle(nativeHandle.getAndSet(0L));
        if (pendingNotices.get() == 0) {
            destroySession();
        }
    }

    private void destroySession() {
        if (sessionReleased.compareAndSet(false, true)) {
            try {
                session.setEventSink(AdapterAdEventSink.NONE);
                session.destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onShow(View view) {
        if (destroyed.get()) {
            return;
        }
        reporter.reportExposure(this, getNetworkType());
        if (view != null) {
            reporter.state.captureDelayed(this, view);
        }
    }

    public void onCreativeClick(View view) {
        onClick(view);
    }

    @Override
    public void onClose() {
        markClosed();
    }

    /** A splash countdown ran out: the same end as a close. */
    public void onTimeOver() {
        markClosed();
        releaseResources();
    }

    public void onVideoStart() {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    public void onVideoPrepared() {
    }
}
