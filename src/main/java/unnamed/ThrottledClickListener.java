/*
 * Click listener that drops clicks FastClickUtils reports as too fast and otherwise calls target
 * as a Function0. Every kind value takes the same default branch, so kind does not change the
 * behaviour.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ThrottledClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ThrottledClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // target is a Function0, which may be null (the dialog kind 0 is left out: DROPPED-CASES.md).
        switch (kind) {
            default: {
                // The throttle is checked first, so a throttled click is dropped before the view
                // is checked.
                if (!FastClickUtils.isFastClick()) {
                    // Throws when the view is null, before target is called.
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
