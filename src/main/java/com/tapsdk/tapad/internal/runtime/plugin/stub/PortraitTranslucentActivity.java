package com.tapsdk.tapad.internal.runtime.plugin.stub;

/**
 * The full-screen ad surface in portrait over a translucent window, as AdSurfaceLauncher picks it
 * from the surface's orientation; the manifest fixes its orientation and theme.
 */
public final class PortraitTranslucentActivity extends BaseAdActivity {
}
