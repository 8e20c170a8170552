/*
 * Adapts a TapView to the NshComponent interface: view() exposes it, setProp maps the "hint",
 * "label" and "enabled" props onto its fields, and destroy resets it.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

public final class NshViewComponent implements NshComponent {
    public final TapView nativeView;

    public NshViewComponent(Context context, NshComponentContext nshComponentContext) {
        this.nativeView = new TapView(context, nshComponentContext);
    }

    @Override
    public final View view() {
        return this.nativeView;
    }

    @Override
    public final void setProp(String name, Object prop) {
        // Throws NullPointerException at once if name is null.
        name.getClass();
        // 65535 marks an unknown name, which reaches the default branch and is ignored.
        char propIndex = 65535;
        switch (name) {
            case "hint":
                propIndex = 0;
                break;
            case "label":
                propIndex = 1;
                break;
            case "enabled":
                propIndex = 2;
                break;
            default:
                break;
        }
        // A prop that is not a String becomes null, so it clears the hint or label.
        String str = null;
        switch (propIndex) {
            case 0:
                TapView tapView = this.nativeView;
                if (prop instanceof String) {
                    str = (String) prop;
                }
                tapView.hintText = str;
                return;
            case 1:
                TapView tapView2 = this.nativeView;
                if (prop instanceof String) {
                    str = (String) prop;
                }
                // Null-safe comparison: the label and content description change only when the
                // value differs, so null replacing null does nothing.
                if (!(str == null ? tapView2.label == null : str.equals(tapView2.label))) {
                    tapView2.label = str;
                    tapView2.setContentDescription(str);
                    return;
                }
                return;
            case 2:
                TapView tapView3 = this.nativeView;
                boolean enabled = CommonUtils3.toBoolean(prop, true);
                // Acts only on a real change: disabling also resets the view, and focusability
                // follows the new flag.
                if (enabled != tapView3.enabled) {
                    tapView3.enabled = enabled;
                    if (!enabled) {
                        tapView3.reset();
                    }
                    tapView3.setFocusable(enabled);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Teardown only resets the wrapped view.
     */
    @Override
    public final void destroy() {
        this.nativeView.reset();
    }
}
