package unnamed;

import android.view.View;

import com.u3d.webglhost.runtime.TJGameHandle;

/**
 * action 0 calls TJGameHandle.l, 1 calls i, and any other value calls o; each receives the handle,
 * the panel view and the clicked view.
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
                TJGameHandle.l(this.gameHandle, this.panelView, view);
                return;
            case 1:
                TJGameHandle.i(this.gameHandle, this.panelView, view);
                return;
            default:
                TJGameHandle.o(this.gameHandle, this.panelView, view);
                return;
        }
    }
}
