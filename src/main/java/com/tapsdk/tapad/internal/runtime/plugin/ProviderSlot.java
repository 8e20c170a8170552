package com.tapsdk.tapad.internal.runtime.plugin;

/**
 * A renderer view that the core marked for the ad provider (its configuration's "provider_slot":
 * role "click", "creative" or "media", and whether its exposure is tracked).
 */
public final class ProviderSlot {
    public static final String ROLE_CLICK = "click";
    public static final String ROLE_CREATIVE = "creative";
    public static final String ROLE_MEDIA = "media";

    public final String role;
    public final boolean tracked;

    public ProviderSlot(String role, boolean tracked) {
        this.role = role;
        this.tracked = tracked;
    }
}
