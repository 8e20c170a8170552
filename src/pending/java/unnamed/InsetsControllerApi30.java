/*
 * Controls system bar visibility through the platform WindowInsetsController taken from the window
 * at construction. hide passes a fixed type mask to the controller, while show delegates to
 * WindowInsetsApi30.setSystemBarsBehavior.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsControllerApi30 extends AudioHeaderParser2 {
    public final WindowInsetsController controller;

    public InsetsControllerApi30(Window window, ShareAdapter insetsControllerCompat) {
        WindowInsetsController insetsController = window.getInsetsController();
        this.controller = insetsController;
    }

    @Override
    public final void hide() {
        this.controller.hide(7);
    }

    @Override
    public final void show() {
        WindowInsetsApi30.setSystemBarsBehavior(this.controller);
    }
}
