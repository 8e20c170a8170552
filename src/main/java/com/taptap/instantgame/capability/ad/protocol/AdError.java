/*
 * Enumerates ad failure cases, each pairing a numeric code with a string resource for its text.
 * The codes fall into two ranges, 1000 to 1008 and 2001 to 2005. getDescription resolves the
 * resource against the given Context when it is called, so the text follows that context's
 * configured locale.
 */
package com.taptap.instantgame.capability.ad.protocol;

import android.content.Context;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlin.enums.EnumEntriesKt;

public enum AdError {

    BACKEND_FAILURE(1000, com.taptap.lite.R.string.advertising_backend_failure),

    PARAMETER_ERROR(1001, com.taptap.lite.R.string.advertising_parameter_error),

    INVALID_AD_UNIT(1002, com.taptap.lite.R.string.advertising_invalid_ad_unit),

    INTERNAL_ERROR(1003, com.taptap.lite.R.string.advertising_internal_error),

    NO_SUITABLE_AD(1004, com.taptap.lite.R.string.advertising_no_suitable_ad),

    AD_COMPONENT_UNDER_REVIEW(1005, com.taptap.lite.R.string.advertising_ad_component_under_review),

    AD_COMPONENT_REJECTED(1006, com.taptap.lite.R.string.advertising_ad_component_rejected),

    AD_COMPONENT_BANNED(1007, com.taptap.lite.R.string.advertising_ad_component_banned),

    AD_UNIT_CLOSED(1008, com.taptap.lite.R.string.advertising_ad_unit_closed),

    TEMPLATE_RENDER_ERROR(2001, com.taptap.lite.R.string.advertising_template_render_error),

    TEMPLATE_EMPTY(2002, com.taptap.lite.R.string.advertising_template_empty),

    TEMPLATE_PARSE_FAILURE(2003, com.taptap.lite.R.string.advertising_template_parse_failure),

    FREQUENCY_LIMIT(2004, com.taptap.lite.R.string.advertising_frequency_limit),

    FREQUENCY_LIMIT_DUPLICATE(2005, com.taptap.lite.R.string.advertising_frequency_limit_duplicate),
    ;

    /**
     * Built once from values() in declaration order, and getEntries returns this same object on
     * every call.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    private final int code;

    private final int stringResId;

    /**
     * Nothing here checks that codes are unique, so keep each new constant's code distinct from
     * the existing ones.
     */
    AdError(int code, int stringResId) {
        this.code = code;
        this.stringResId = stringResId;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Throws on a null context before any lookup. The second check turns a null from getString
     * into an exception, so callers always receive a non-null String.
     */
    public final String getDescription(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(this.stringResId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    public final int getStringResId() {
        return this.stringResId;
    }
}
