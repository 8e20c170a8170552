/*
 * Checks that Notifications.command lines from the page post a notification only when
 * POST_NOTIFICATIONS is granted, and that whether it was shown is reported back. A press delivered
 * through an intent must also reach the page as an event.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearPage() {
        Pages.clear();
    }

    @Test
    public void postsATaggedNotificationAndDeliversItsPress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        File replies = Pages.use(
                "Notifications.command 3",
                "Notifications.command 1 7 0 1 2 0 | news | Title | Body");
        NshView view = Pages.run();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager looks the notification up by tag and id, here the tag news and id 1.
        Notification posted = shadowOf(manager).getNotification("news", 1);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.melritec.nsh.notifications", posted.getChannelId());
        // The request id comes back as a double, so 7 appears as id=7.0.
        assertTrue(Pages.read(replies).contains("event 1 72 id=7.0 shown=true"));

        // Simulates a press with an intent whose extra carries the notification's tag.
        view.handleNotificationIntent(new Intent().putExtra("com.melritec.nsh.NOTIFICATION", "news"));
        assertTrue(Pages.read(replies).contains("event 1 72 pressed=news"));
    }

    @Test
    public void withoutThePermissionNothingIsPostedAndThePageIsTold() throws Exception {
        // With the permission denied, the post is refused and no notification reaches the manager.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        File replies = Pages.use("Notifications.command 1 8 0 1 2 1 | quiet | Title | ");
        Pages.run();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertTrue(Pages.read(replies).contains("event 1 72 id=8.0 shown=false"));
    }
}
