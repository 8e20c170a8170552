package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.NativeFeedAd;
import com.tapsdk.tapad.internal.SplashAdDialog;
import com.tapsdk.tapad.internal.SplashAdView;

/**
 * Click listeners by kind: 4 the native feed fallback's close button (arg its host), 5 a native
 * feed click view (arg its role), 11 the splash dialog's close button, 12 the splash view's skip
 * button.
 */
public final class ViewClickAdapter implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object arg;

    public ViewClickAdapter(Object target, int kind) {
        this(kind, target, null);
    }

    public ViewClickAdapter(int kind, Object target, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4:
                ((NativeFeedAd) target).onCloseClicked((FrameLayout) arg, view);
                return;
            case 5:
                ((NativeFeedAd) target).reportClick((String) arg, view);
                return;
            case 11:
                ((SplashAdDialog) target).onSkipClick(view);
                return;
            default:
                ((SplashAdView) target).onSkipClick(view);
        }
    }
}
