package unnamed;

import android.view.View;

import com.u3d.webglhost.runtime.TJGameHandle;

/**
 * action 0 shows the commit info, 1 hides the panel, and any other value hides all panels; each
 * receives the handle, the panel view and the clicked view.
 */
public final class GameViewClickListener implements View.OnClickListener {
    public final int action;
    public final TJGameHandle gameHandle;
    public final View panelView;

    public GameViewClickListener(TJGameHandle tJGameHandle, View view, int i) {
        this.action = i;
        this.gameHandle = tJGameHandle;
        this.panelView = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TJGameHandle.showGitCommitInfoAction(this.gameHandle, this.panelView, view);
                return;
            case 1:
                TJGameHandle.hideCpuProfilerPanelAction(this.gameHandle, this.panelView, view);
                return;
            default:
                TJGameHandle.hideAllPanelsAction(this.gameHandle, this.panelView, view);
                return;
        }
    }
}
