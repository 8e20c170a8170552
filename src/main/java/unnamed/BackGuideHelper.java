/*
 * Keeps a lazily built container factory and a guide text view, and converts dp to pixels for the
 * activity's screen.
 */
package unnamed;

import android.widget.TextView;

import com.taptap.scegame.container.SCEDradaBexActivity;

public final class BackGuideHelper {
    public final ActivityLazyFactory containerProvider;
    public TextView guideView;

    public BackGuideHelper(ActivityLazyFactory activityLazyFactory) {
        this.containerProvider = activityLazyFactory;
    }

    public static int dpToPx(SCEDradaBexActivity sCEDradaBexActivity, int i) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) ((i * sCEDradaBexActivity.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
