package com.tapsdk.tapad.internal.selfrender;

import android.view.View;
import android.view.ViewParent;

import java.util.List;

/** Whether a clicked view is one of the provider's click targets or lies inside one. */
public final class ClickTargetMatcher {
    private ClickTargetMatcher() {
    }

    public static boolean matches(View view, List targets) {
        if (view == null || targets == null) {
            return false;
        }
        for (Object target : targets) {
            if (target == view) {
                return true;
            }
            for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
                if (parent == target) {
                    return true;
                }
            }
        }
        return false;
    }
}
