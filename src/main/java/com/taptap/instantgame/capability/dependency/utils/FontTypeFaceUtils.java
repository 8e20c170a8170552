/*
 * Loads font resources as Typeface objects and keeps recently used ones in a shared cache keyed by
 * resource id, so repeated requests for the same font skip reloading. Any failure during lookup or
 * loading is logged and turned into a null result.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.collection.LruCache;
import androidx.core.content.res.ResourcesCompat;

import com.taptap.lite.R;

import unnamed.AppLog;

/**
 * 创建自定义字体
 */
public final class FontTypeFaceUtils {
    public static final FontTypeFaceUtils INSTANCE = new FontTypeFaceUtils();
    /**
     * Holds at most 8 typefaces. Adding a ninth id evicts the least recently used entry.
     */
    private static final LruCache<Integer, Typeface> sTypefaceCache = new LruCache<>(8);

    private FontTypeFaceUtils() {
    }

    /**
     * 创建自定义字体
     */
    public static final Typeface createCustomTypeface(Context context, int typefaceId) {
        Typeface typeface = null;
        try {
            Typeface cached = (Typeface) sTypefaceCache.get(typefaceId);
            if (cached != null) {
                typeface = cached;
            } else if (!context.isRestricted()) {
                typeface = ResourcesCompat.getFont(context, typefaceId, new TypedValue(), 0, null);
            }
            if (typeface != null) {
                sTypefaceCache.put(typefaceId, typeface);
            }
        } catch (Throwable e) {
            // Any Throwable, including a missing font resource, ends here: it is logged and the
            // caller gets null, never an exception.
            AppLog.DEFAULT.e(null, "createCustomTypeface err", e);
            return null;
        }
        return typeface;
    }

    public static final Typeface createNumberTypeface(Context context) {
        return createCustomTypeface(context, R.font.taptap_ratings_black);
    }
}
