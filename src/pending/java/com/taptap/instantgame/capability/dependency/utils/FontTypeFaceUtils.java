package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.taptap.lite.R;

import unnamed.BoundedCache;
import unnamed.FontResources;
import unnamed.Logger;

/**
 * 创建自定义字体
 */
public final class FontTypeFaceUtils {
    public static final FontTypeFaceUtils INSTANCE = new FontTypeFaceUtils();
    /**
     * Shared by all callers and keyed by font resource id, with a capacity of 8.
     */
    private static final BoundedCache sTypefaceCache = new BoundedCache(8);

    private FontTypeFaceUtils() {
    }

    /**
     * 创建自定义字体
     */
    public static final Typeface createCustomTypeface(Context context, int typefaceId) {
        Typeface typeface = null;
        try {
            // The cache is checked first, so a restricted context still gets a typeface that was
            // loaded earlier.
            Typeface cached = (Typeface) sTypefaceCache.get(typefaceId);
            if (cached != null) {
                typeface = cached;
            } else if (!context.isRestricted()) {
                typeface = FontResources.loadFont(context, typefaceId, new TypedValue(), 0, null, false);
            }
            if (typeface != null) {
                sTypefaceCache.put(typefaceId, typeface);
            }
        } catch (Throwable e) {
            Logger.DEFAULT.e("createCustomTypeface err", e);
            // Any failure, from the cache or from loading, is logged and turned into null instead
            // of being thrown.
            return null;
        }
        return typeface;
    }

    public static final Typeface createNumberTypeface(Context context) {
        return createCustomTypeface(context, R.font.taptap_ratings_black);
    }
}
