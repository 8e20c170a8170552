/*
 * Runs one Toolbar action picked by kind: 0 collapses the expanded action view, and any other
 * value invalidates the menu.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarRunnable implements Runnable {

	public ToolbarRunnable(Toolbar toolbar, int kind) {
       this.kind = kind;
		this.toolbar = toolbar;
	}
	public final int kind;
	public final Toolbar toolbar;
	@Override
	public final void run() {
		switch (kind) {
			case 0 :
        toolbar.collapseActionView();
  			return;
      default :
       toolbar.invalidateMenu();
	 }
	}
}
