package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.AdNetworkType;

/**
 * The container the host gets for an inline ad (banner, express feed): it holds the network's own
 * view and remembers which format and network it shows.
 */
public class DirichletAdView extends FrameLayout {
    public volatile boolean initialized;
    public View contentView;
    public String adType;
    public Object adInfo;
    public AdNetworkType networkType;
    public boolean attached;

    public DirichletAdView(Context context) {
        super(context);
        initialized = true;
    }

    /** Puts the network's view in this container, filling it. */
    public synchronized void attach(View content, String adType, AdNetworkType networkType) {
        this.networkType = networkType;
        bind(content, adType, networkType);
    }

    public synchronized void bind(View content, String adType, Object adInfo) {
        if (!initialized) {
            throw new IllegalStateException("DirichletAdView not initialized");
        }
        if (content.getParent() instanceof ViewGroup && content.getParent() != this) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        removeAllViews();
        this.contentView = content;
        this.adType = adType;
        this.adInfo = adInfo;
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.attached = true;
    }
}
