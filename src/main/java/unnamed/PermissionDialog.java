/*
 * Dialog with a transparent window background whose show() keeps work on the main thread. On the
 * main thread it runs a TaskRunnable3 built with this dialog and mode 4 at once; otherwise it
 * posts that task to the shared main handler.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.taptap.infra.widgets.permission.PermissionAct;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionDialog extends Dialog {
    public PermissionAct activity;

    // Lets other classes reach Dialog.show() past the main-thread dispatch below.
    public static void showNow(PermissionDialog dialog) {
        dialog.superShow();
    }

    public PermissionDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Intrinsics.checkNotNull throws a NullPointerException if the dialog has no window,
        // before setBackgroundDrawable is reached.
        Intrinsics.checkNotNull(window);
        // transparent window background
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public final void show() {
        final Handler mainHandler = MainHandlerHolder.handler;
        Runnable dispatchRunnable = new TaskRunnable3(this, 4);
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            // On the main thread: show now
            dispatchRunnable.run();
        } else {
            // Otherwise post to the main thread
            MainHandlerHolder.handler.post(dispatchRunnable);
        }
    }

    /**
     * The static showNow cannot call super.show() itself, so it reaches Dialog.show() through this
     * private wrapper, which bypasses the overriding show().
     */
    private void superShow() {
        super.show();
    }
}
