package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.AssistActivity;
import com.tencent.connect.common.UIListenerManager;

/**
 * Stand-in for the QQ Open SDK's entry class (com.tencent.tauth.Tencent), not served by any
 * registry. Sign-in is the QQ app's: login asks the QQ app through AssistActivity and the answer
 * reaches the listener; without the QQ app the listener gets an error. No account is made here.
 */
public class Tencent {
    /** Request code the SDK files a login listener under. */
    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_AUTH_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    private static boolean permissionGranted;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /**
     * Null until the user has granted the SDK's privacy permission, as the SDK refuses to start
     * before it.
     */
    public static Tencent createInstance(String appId, Context context) {
        if (!permissionGranted || appId == null || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext());
    }

    public String getAppId() {
        return appId;
    }

    /** Returns 0 when the QQ app was asked, -1 when it is missing (the listener then has an error). */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        Intent qq = new Intent()
                .setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY)
                .putExtra("client_id", appId)
                .putExtra("scope", scope)
                .putExtra("key_action", "action_login")
                .putExtra("key_qrcode", qrcode);
        if (activity.getPackageManager().queryIntentActivities(qq, 0).isEmpty()) {
            listener.onError(new UiError(-6, "QQ is not installed", QQ_PACKAGE));
            return -1;
        }
        UIListenerManager.getInstance().setListenerWithRequestcode(REQUEST_LOGIN, listener);
        // For a result, so that AssistActivity sees this app as its caller.
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra(AssistActivity.EXTRA_INTENT, qq), REQUEST_LOGIN);
        return 0;
    }
}
