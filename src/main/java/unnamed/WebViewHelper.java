package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/**
 * API 26 calls of the nsh views: the notification channel, silent groups and autofill. Callers
 * check the API level.
 */
public abstract class WebViewHelper {

    /** The channel that AndroidApiHelper.createNotificationsChannel makes, or null before it. */
    public static NotificationChannel notificationChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.melritec.nsh.notifications");
    }

    /** Only a group's summary alerts, so the members of a silent group post without sound. */
    public static void silenceGroup(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
    }

    public static void clearAutofillHints(View view) {
        view.setAutofillHints((String[]) null);
    }

    public static void resetAutofill(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
    }

    public static void disableAutofill(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void enableAutofill(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    /** From API 26 a background app starts a service this way (it must then go to the foreground). */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * Puts a WebView whose renderer priority was waived back on the WebView default (important),
     * keeping its waived-when-not-visible choice.
     */
    public static void refresh(WebView view) {
        view.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT,
                view.getRendererPriorityWaivedWhenNotVisible());
    }
}
