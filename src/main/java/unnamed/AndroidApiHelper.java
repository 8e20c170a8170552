package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.VibrationEffect;

/**
 * Version-specific Android API calls that the nsh views and the game's vibrate calls make (the
 * whole helper waits in pending on the ad and TapDB classes).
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

    public static VibrationEffect createLongVibrationEffect() {
        // One-shot vibration of 400 ms at the device default amplitude.
        return VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect createShortVibrationEffect(int amplitude) {
        // Lasts 15 ms. The amplitude must be 1..255 or DEFAULT_AMPLITUDE, or createOneShot throws.
        return VibrationEffect.createOneShot(15, amplitude);
    }
}
