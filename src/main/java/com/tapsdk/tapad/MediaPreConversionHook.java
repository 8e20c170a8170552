package com.tapsdk.tapad;

import android.content.Context;

import java.util.Map;

/**
 * Set by the media app to show its own intermediate page before the SDK opens a conversion. The
 * info carries "intermediate_page_required", "src" and, for a web page, "link".
 */
public interface MediaPreConversionHook {
    /** True when the media app has taken over the navigation. */
    boolean handleNavigationIfEligible(Context context, Map<String, Object> info);
}
