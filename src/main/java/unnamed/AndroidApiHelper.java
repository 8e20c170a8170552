package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Version-specific Android API calls that the nsh views make (the whole helper waits in pending
 * on the ad and TapDB classes).
 */
public abstract class AndroidApiHelper {

    public static Notification.Builder createNotificationBuilder(Context context) {
        // This channel id must equal the one created in createNotificationsChannel.
        return new Notification.Builder(context, "com.melritec.nsh.notifications");
    }

    /**
     * High importance; the id is shared with createNotificationBuilder.
     */
    public static NotificationChannel createNotificationsChannel() {
        return new NotificationChannel("com.melritec.nsh.notifications",
                "Notifications", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
        audioManager.abandonAudioFocusRequest(request);
    }
}
