/*
 * Routes a click on one of the WebGL host's debug switches to the matching static TJGameHandle
 * toggle action, passing along the game handle, the label TextView and the clicked view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.u3d.webglhost.runtime.TJGameHandle;

/**
 * The WebGL host's debug switches, whose label tells their state; kind picks the switch.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final TJGameHandle gameHandle;
    public final TextView target;
    public final int kind;

    public ToggleClickListener(TJGameHandle gameHandle, TextView target, int kind) {
        this.gameHandle = gameHandle;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                TJGameHandle.toggleCSharpDebuggerAction(gameHandle, target, view);
                return;
            case 1:
                TJGameHandle.toggleCpuProfilerAction(gameHandle, target, view);
                return;
            case 2:
                TJGameHandle.toggleDebugModeAction(gameHandle, target, view);
                return;
            // Any kind other than 0, 1 or 2 lands here, so an unexpected kind toggles the profiler
            // instead of throwing.
            default:
                TJGameHandle.toggleProfilerAction(gameHandle, target, view);
                return;
        }
    }
}
