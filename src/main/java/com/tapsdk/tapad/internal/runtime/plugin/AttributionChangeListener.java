package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

import java.util.List;

/** Hears that the provider views of a surface changed (the views now attributed). */
public interface AttributionChangeListener {
    void onAttributionChanged(List<View> views);
}
