package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

/**
 * Takes the clicks of a plugin view, routed by ViewClickDispatcher's event type: 0 primary, 1
 * secondary, any other the rest.
 */
public interface PluginClickHandler {
    void onPrimaryClick(View view);

    void onSecondaryClick(View view);

    void onOtherClick(View view);
}
