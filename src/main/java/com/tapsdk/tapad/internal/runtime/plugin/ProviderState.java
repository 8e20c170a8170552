package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The provider's media views of a surface, in the order the core made them. */
public final class ProviderState {
    public final List<View> views = new ArrayList<>();
}
