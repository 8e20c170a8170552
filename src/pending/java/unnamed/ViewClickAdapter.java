package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.SplashAdDialog;
import com.tapsdk.tapad.internal.SplashAdView;

/** Click listeners by kind: 11 the splash dialog's close button, 12 the splash view's skip button. */
public final class ViewClickAdapter implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 11) {
            ((SplashAdDialog) target).onSkipClick(view);
        } else {
            ((SplashAdView) target).onSkipClick(view);
        }
    }
}
