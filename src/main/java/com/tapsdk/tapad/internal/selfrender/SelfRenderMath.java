/*
 * Exposes a static float helper that passes its four arguments unchanged to MiscUtils.scaleOffset.
 */
package com.tapsdk.tapad.internal.selfrender;

import unnamed.MiscUtils;

public abstract class SelfRenderMath {
    public static float scaleOffset(float a, float b, float c, float d) {
        return MiscUtils.scaleOffset(a, b, c, d);
    }
}
