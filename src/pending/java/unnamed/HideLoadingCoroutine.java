package unnamed;

import com.taptap.h5game.container.H5GameActivity;

// Hides the loading view; mode 1 shows the error view first.
public final class HideLoadingCoroutine extends fo3
        implements gy0 {
    public final int mode;
    public final H5GameActivity activity;

    /**
     * mode selects the behaviour: 0 only hides the loading view, and any other value acts like 1.
     * create() copies it into each new instance.
     */
    public HideLoadingCoroutine(H5GameActivity activity, n50 continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final n50 create(Object obj, n50 continuation) {
        // Each call builds a fresh instance bound to the same activity. Any mode other than 0 is
        // normalised to 1.
        switch (mode) {
            case 0: return new HideLoadingCoroutine(activity, continuation, 0);
            default: return new HideLoadingCoroutine(activity, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj1) {
        switch (mode) {
            case 0: return ((HideLoadingCoroutine) create((o60) obj, (n50) obj1))
                    .invokeSuspend(z04.a);
            default: return ((HideLoadingCoroutine) create((o60) obj, (n50) obj1))
                    .invokeSuspend(z04.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (mode) {
            case 0: {
                p60 suspended = p60.COROUTINE_SUSPENDED;
                j04.i0(result);
                H5GameActivity activity = this.activity;
                wo1[] properties = H5GameActivity.PROPERTIES;
                BaseFullScreenDialogFragment fragment = activity.getLoadingController().getFragment();
                // 8 is View.GONE, so the loading view is also removed from layout, not just made
                // invisible.
                fragment.getView().setVisibility(8);
                break;
            }
            default: {
                p60 suspended = p60.COROUTINE_SUSPENDED;
                j04.i0(result);
                H5GameActivity activity = this.activity;
                wo1[] properties = H5GameActivity.PROPERTIES;
                // The error view is shown first. The loading view is then hidden as in mode 0.
                activity.getGameLayout().getErrorView().showError();
                BaseFullScreenDialogFragment fragment = activity.getLoadingController().getFragment();
                fragment.getView().setVisibility(8);
                break;
            }
        }
        return z04.a;
    }
}
