package unnamed;

import android.widget.TextView;

import com.taptap.scegame.container.SCEDradaBexActivity;

public final class HostBinding {
    public final ActivityLazyFactory host;
    public TextView textView;

    public HostBinding(ActivityLazyFactory activityLazyFactory) {
        this.host = activityLazyFactory;
    }

    public static int dpToPx(SCEDradaBexActivity sCEDradaBexActivity, int i) {
        return (int) ((i * sCEDradaBexActivity.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
