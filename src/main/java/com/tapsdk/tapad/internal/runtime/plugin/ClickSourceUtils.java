/*
 * Keeps an extra click listener in a view tag under one resource id, and dispatchClick runs that
 * tagged listener on the view before the listener it is given.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

import com.tapsdk.tapad.R;

import unnamed.TaggedClickListener;

/**
 * Stores a click source listener in a view tag and dispatches it before the wrapped listener.
 */
public abstract class ClickSourceUtils {
    public static void setClickSource(View view, View.OnClickListener listener) {
        // Replaces any listener stored before; a null listener leaves no tag, so wrapClickListener
        // then hands listeners back unwrapped.
        view.setTag(R.id.tapad_dirichlet_provider_click_source_tag, listener);
    }

    public static View.OnClickListener wrapClickListener(View source, View.OnClickListener listener) {
        if (listener == null || source.getTag(R.id.tapad_dirichlet_provider_click_source_tag) == null) {
            return listener;
        }
        return new TaggedClickListener(listener, 13);
    }

    public static void dispatchClick(View.OnClickListener listener, View capturedView) {
        Object clickSource = capturedView.getTag(R.id.tapad_dirichlet_provider_click_source_tag);
        // A missing or non-listener tag is skipped, so only the given listener runs.
        if (clickSource instanceof View.OnClickListener) {
            ((View.OnClickListener) clickSource).onClick(capturedView);
        }
        listener.onClick(capturedView);
    }
}
