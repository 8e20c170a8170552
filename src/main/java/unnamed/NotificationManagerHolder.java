/*
 * Looks up the notification service once, at construction, and keeps it, so later users share that
 * one reference without another lookup.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The system's notification manager for a context.
 */
public final class NotificationManagerHolder {
    public final NotificationManager notificationManager;

    public NotificationManagerHolder(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
