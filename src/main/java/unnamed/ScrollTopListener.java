package unnamed;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.activity.base.TTSevenScreenWebPageActivity;

/**
 * Records on the activity whether the view is scrolled to the very top.
 */
public final class ScrollTopListener implements View.OnScrollChangeListener {

    public final TTSevenScreenWebPageActivity activity;

    public ScrollTopListener(TTSevenScreenWebPageActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                     int oldScrollY) {
        // Recomputed on every scroll change. Only a scrollY of exactly 0 counts as top, and even 1
        // px clears it.
        boolean isAtTop = scrollY == 0;
        this.activity.U = isAtTop;
    }
}
