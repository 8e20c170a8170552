/*
 * Static wrappers that build or call platform objects for notifications, broadcast receivers,
 * audio focus, vibration and WebView render-process details, so callers reach these APIs from one
 * place. The three channel factories differ only in id, name and importance (low, high, default).
 * The two notification builders are each bound to a channel id: one matches the low-importance
 * channel and the other the high-importance channel. Every receiver-registration variant except
 * registerReceiverForResult passes RECEIVER_NOT_EXPORTED, so only the app itself can deliver those
 * broadcasts.
 */
package unnamed;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.VibrationEffect;
import android.webkit.RenderProcessGoneDetail;


/**
 * Version-specific Android API calls.
 */
public abstract class AndroidApiHelper {

    public static NotificationChannel createTapDbChannel() {
        return new NotificationChannel("TapTapDID", "TapDB",
                NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Builds notifications for the high-importance channel's id; on devices that use channels, a
     * channel with that id must be registered before posting or the notification is not shown.
     */
    public static Notification.Builder createNotificationBuilder(Context context) {
        return new Notification.Builder(context, "com.melritec.nsh.notifications");
    }

    public static Notification.Builder createServiceNotificationBuilder(Service service) {
        return new Notification.Builder(service, "TapTapDID");
    }

    public static NotificationChannel createNotificationsChannel() {
        return new NotificationChannel("com.melritec.nsh.notifications",
                "Notifications", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createChannel(String channelId, String channelName) {
        return new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Passes flags 0 and no permission or handler, so onReceive runs on the main thread; returns
     * the sticky Intent matching the filter, or null when there is none.
     */
    public static Intent registerReceiverForResult(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, null, null, 0);
    }

    public static AudioFocusRequest.Builder withoutDelayedFocusGain(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(false);
    }

    public static VibrationEffect createLongVibrationEffect() {
        return VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect createShortVibrationEffect(int amplitude) {
        return VibrationEffect.createOneShot(15, amplitude);
    }

    /**
     * Argument order is amplitude then duration, the reverse of createOneShot; e.g. (128, 50)
     * vibrates for 50 ms at amplitude 128.
     */
    public static VibrationEffect createVibrationEffect(int amplitude, long durationMs) {
        return VibrationEffect.createOneShot(durationMs, amplitude);
    }

    public static void noOp() {
    }

    public static void registerApplicationReceiver(Application application, BroadcastReceiver receiver, IntentFilter filter) {
        application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerReceiverWithFlags(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerAdReceiver(Context context, BroadcastReceiver controller, IntentFilter filter) {
        context.registerReceiver(controller, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerInstallReceiver(
            Context context,
            BroadcastReceiver receiver,
            IntentFilter filter,
            Handler handler) {
        // The handler decides which thread onReceive runs on.
        context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The request must be the same object that was used when focus was requested.
     */
    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
        audioManager.abandonAudioFocusRequest(request);
    }

    public static void reportRenderCrash(RenderProcessGoneDetail detail) {
        detail.didCrash();
    }
}
