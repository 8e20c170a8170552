// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its landing-page activity, with
// the members its page listener (WebPageActivityListener) uses: its handler C (message 10 is
// removed once the page has loaded while z() holds) and h(), which a failed load calls. Only the
// SDK's own page is one.
package com.bytedance.sdk.openadsdk.core.activity.base;

import android.app.Activity;
import android.os.Handler;

public abstract class TTWebPageActivity extends Activity {
    public Handler C;

    public abstract boolean z();

    public abstract void h();
}
