package com.melritec.nsh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Development host: runs the app served by a dev server, given as the intent's data or its "url"
 * extra ("ws://host:port"). Its bar helpers are shared with {@link AppActivity}.
 */
public final class DevActivity extends Activity {
    private NshView view;

    /** Lays the window out under the status and navigation bars, which turn transparent. */
    public static void edgeToEdge(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        systemBars(activity);
    }

    /** Dark bar icons on a light theme, light ones at night. */
    public static void systemBars(Activity activity) {
        boolean night = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The controller lives on the decor, which must exist first (onCreate runs before
            // setContentView).
            window.getDecorView();
            WindowInsetsController controller = window.getInsetsController();
            if (controller == null) return;
            int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
            controller.setSystemBarsAppearance(night ? 0 : light, light);
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
        decor.setSystemUiVisibility(night ? flags & ~light : flags | light);
    }

    private static String serverUrl(Intent intent) {
        Uri data = intent.getData();
        if (data != null) return data.toString();
        return intent.getStringExtra("url");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edgeToEdge(this);
        view = new NshView(this);
        view.useStandaloneLimits();
        setContentView(view);
        String url = serverUrl(getIntent());
        if (url == null || !view.connectDevServer(url)) {
            view.devError("no dev server", url == null ? "start with a ws:// url" : url, true);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        systemBars(this);
    }

    @Override public void onBackPressed() { if (view == null || !view.handleBack()) super.onBackPressed(); }

    @Override public void onDestroy() { view.destroy(); super.onDestroy(); }
}
