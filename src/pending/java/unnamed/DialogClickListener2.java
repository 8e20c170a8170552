package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 treats target as a BaseDialog. Any other kind treats it as a Function0, which
        // may be null.
        switch (kind) {
            case 0: {
                BaseDialog dialog = (BaseDialog) target;
                // Cancels only when the dialog is cancelable, showing, and set to close on an
                // outside touch.
                if (dialog.cancelable && dialog.isShowing() && dialog.shouldWindowCloseOnTouchOutside()) {
                    dialog.cancel();
                }
                break;
            }
            default: {
                // Clicks that come too quickly after the last one are dropped.
                if (!ClickGuard.isFastClick()) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    Function0 target = (Function0) this.target;
                    if (target != null) {
                        target.invoke();
                    }
                }
                break;
            }
        }
    }
}
