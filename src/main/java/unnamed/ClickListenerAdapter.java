package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * A click listener that hands the clicked view to an action; kind tells the call sites apart
 * (9: PermissionAct's cancel button, 10: its authorize button).
 */
public final class ClickListenerAdapter implements View.OnClickListener {
    public final Function1 action;
    public final int kind;

    public ClickListenerAdapter(Function1 action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke(view);
    }
}
