// Stand-in for the CSJ SDK's support library (com.support), which no registry serves: its toast.
package com.support.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {
    }

    /** duration as Toast's: 0 short, 1 long. */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
