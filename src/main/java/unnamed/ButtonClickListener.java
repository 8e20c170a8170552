/*
 * Routes a menu or debug-panel button click to one of eight static TJGameHandle actions, picked by
 * the kind fixed at construction; each action receives the handle and the clicked view.
 */
package unnamed;

import android.view.View;

import com.u3d.webglhost.runtime.TJGameHandle;

/**
 * The buttons of the WebGL host's menu and debug panels; kind picks the handle's action.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final TJGameHandle gameHandle;
    /**
     * Fixed per listener, so each button gets its own instance.
     */
    public final int kind;

    public ButtonClickListener(TJGameHandle gameHandle, int kind) {
        this.gameHandle = gameHandle;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                TJGameHandle.reRunScriptAction(gameHandle, view);
                return;
            case 1:
                TJGameHandle.hideDebugPanelsAction(gameHandle, view);
                return;
            case 2:
                TJGameHandle.triggerFullGcAction(gameHandle, view);
                return;
            case 3:
                TJGameHandle.hideDebugAndCpuAction(gameHandle, view);
                return;
            case 4:
                TJGameHandle.shareLogFileAction(gameHandle, view);
                return;
            case 5:
                TJGameHandle.hideMenuShowDebugAction(gameHandle, view);
                return;
            case 6:
                TJGameHandle.dumpHeapSnapshotAction(gameHandle, view);
                return;
            // Any kind outside 0 to 6, negative ones included, lands here and shows the debug
            // panels, so a new action needs its own case above.
            default:
                TJGameHandle.showDebugPanelsAction(gameHandle, view);
                return;
        }
    }
}
