package com.tapsdk.tapad.internal.runtime.view;

import android.graphics.Color;
import android.view.View;

/**
 * The renderer's attribute handler for one of the core's view types (CoreViewRenderer: 1 text, 2
 * image ...): its name and type, and the attributes every view takes, which a handler applies
 * before its own (applyCommonAttribute).
 */
public abstract class ViewAttributeHandler {
    public abstract String getName();

    public abstract int getType();

    /**
     * The attributes every view takes: backgroundColor and alpha. True when key is one of them; an
     * unreadable value leaves the view as it was. density converts dimension attributes, which
     * neither of these is.
     */
    public static boolean applyCommonAttribute(View view, String key, String value, float density) {
        try {
            switch (key) {
                case "backgroundColor":
                    view.setBackgroundColor(Color.parseColor(value));
                    return true;
                case "alpha":
                    view.setAlpha(Float.parseFloat(value));
                    return true;
                default:
                    return false;
            }
        } catch (RuntimeException unreadable) {
            return true;
        }
    }
}
