package com.tapsdk.tapad.group.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's layout of a self-rendered splash as the network binds it: the layout, the attributed
 * click and creative views, and the network's own container, which wraps the layout's views while
 * bound and is taken out again on release.
 */
public final class SplashLayoutBinding implements AdapterNativeSplashBinding {
    public final FrameLayout container;
    public final List<View> clickViews;
    public final List<View> creativeViews;
    public FrameLayout providerContainer;

    public SplashLayoutBinding(FrameLayout container, List<View> clickViews, List<View> creativeViews) {
        this.container = container;
        this.clickViews = new ArrayList<>(clickViews);
        this.creativeViews = new ArrayList<>(creativeViews);
    }

    @Override
    public FrameLayout getContainer() {
        return container;
    }

    @Override
    public List<View> getClickViews() {
        return clickViews;
    }

    @Override
    public List<View> getCreativeViews() {
        return creativeViews;
    }

    /** The layout's children move into the network's container, which takes their place. */
    @Override
    public void installProviderContainer(FrameLayout provider) {
        release();
        List<View> children = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            children.add(container.getChildAt(i));
        }
        container.removeAllViews();
        for (View child : children) {
            provider.addView(child, child.getLayoutParams());
        }
        container.addView(provider, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        providerContainer = provider;
    }

    /** The network's logo goes to the bottom left corner. */
    @Override
    public FrameLayout.LayoutParams getLogoLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
    }

    @Override
    public boolean isSelfDoubleWindow() {
        return false;
    }

    /** Puts the layout's views back where the network's container stood. */
    @Override
    public void release() {
        FrameLayout provider = providerContainer;
        providerContainer = null;
        if (provider == null || provider.getParent() != container) {
            return;
        }
        List<View> children = new ArrayList<>();
        for (int i = 0; i < provider.getChildCount(); i++) {
            children.add(provider.getChildAt(i));
        }
        provider.removeAllViews();
        container.removeView(provider);
        for (View child : children) {
            container.addView(child, child.getLayoutParams());
        }
    }
}
