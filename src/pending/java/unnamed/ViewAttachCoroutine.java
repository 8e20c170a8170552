/*
 * Coroutine body that adds a view to a ContainerViewAdapter's containerView in mode 0, or removes
 * it in any other mode. create copies host, view and mode onto a new completion. invoke creates
 * such a copy, runs its invokeSuspend at once and returns the unit value.
 */
package unnamed;

import android.view.View;

@SuppressWarnings("ALL")
public final class ViewAttachCoroutine extends fo3 implements gy0 {

    public final View view;

    public final ContainerViewAdapter host;

    public final int mode;

    public ViewAttachCoroutine(ContainerViewAdapter host, View view, n50 completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.host = host;
        this.view = view;
    }

    @Override
    public final n50 create(Object obj, n50 completion) {
        switch (mode) {
            case 0:
                View view = this.view;
                return new ViewAttachCoroutine(host, view, completion, 0);

            default:
                View view0 = this.view;
                return new ViewAttachCoroutine(host, view0, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (mode) {
            case 0:
                ViewAttachCoroutine join = (ViewAttachCoroutine) create((o60) obj, (n50) obj2);
                z04 unit = z04.a;
                join.invokeSuspend(unit);
                return unit;
            default:
                ViewAttachCoroutine exit = (ViewAttachCoroutine) create((o60) obj, (n50) obj2);
                z04 unit2 = z04.a;
                exit.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        p60 state = p60.COROUTINE_SUSPENDED;
        z04 unit = z04.a;
        View view = this.view;
        ContainerViewAdapter host = this.host;
        switch (mode) {
            case 0:
                // j04.i0 is applied to the incoming result before the view is touched, and neither
                // branch returns state, so each call finishes in one step.
                j04.i0(result);
                host.containerView.addView(view);
                return unit;
            default:
                j04.i0(result);
                host.containerView.removeView(view);
                return unit;
        }
    }
}
