// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its landing-page activity, which
// pulls its web page up to full screen when the user drags or taps it. Only the state the app's
// gesture and scroll listeners read and write: whether the pull is armed (E) or running (G), the
// touch-down position (M) and the page's offset then (N), and whether the page is scrolled to
// its top (U). The stand-in draws no page.
package com.bytedance.sdk.openadsdk.core.activity.base;

import android.app.Activity;

public class TTSevenScreenWebPageActivity extends Activity {
    public volatile boolean E;
    public volatile boolean G;
    public float M;
    public float N;
    public volatile boolean U = true;
    private float offset;

    /** The page's current offset from its resting place. */
    public float F() {
        return offset;
    }

    /** Pulls the page up to full screen; the pull runs once. */
    public void E() {
        if (G) {
            return;
        }
        G = true;
        E = false;
        offset = 0F;
    }
}
