package com.tapsdk.tapad.internal.runtime.plugin.stub;

/** How a runtime surface's activity is shown, read from the core's surface request. */
public final class SurfaceOptions {
    /** "PORTRAIT", "LANDSCAPE", "PORTRAIT_TRANSLUCENT" or "LANDSCAPE_TRANSLUCENT". */
    public String orientation;
    public boolean hideStatusBar;
    public boolean hideNavigationBar;
    public boolean enableNotchSupport;
    public boolean keepScreenOn;
    public int statusBarColor;
    public int navigationBarColor;
    public int containerBackgroundColor;
    public int adType;
    /** System UI flags for a page with both bars hidden; the surface request sets none, so 0. */
    public int immersiveFlags;
    /** How the page's internal web view opens; the surface request sets none, so 0. */
    public int webViewMode;
}
