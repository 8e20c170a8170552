/*
 * Thin static wrappers over NotificationManager that report whether the app's notifications are
 * enabled and their importance level; both need a non-null manager.
 */
package unnamed;

import android.app.NotificationManager;

public abstract class NotificationHelper {
    public static boolean isEnabled(final NotificationManager notificationManager) {
        return notificationManager.areNotificationsEnabled();
    }

    public static int getImportance(final NotificationManager notificationManager) {
        return notificationManager.getImportance();
    }
}
