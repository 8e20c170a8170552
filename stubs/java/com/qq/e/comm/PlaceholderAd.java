// Stand-in internals for the Tencent GDT ads SDK (no registry serves it): every ad is a plain
// placeholder view; callbacks arrive on the main thread as the SDK delivers them.
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class PlaceholderAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static final int ECPM = 100;

    private PlaceholderAd() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static TextView view(Context context, String posId, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("Ad " + posId);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    public static Map<String, Object> extraInfo(String posId) {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", posId);
        return info;
    }
}
