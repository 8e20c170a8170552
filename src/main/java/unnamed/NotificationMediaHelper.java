/*
 * Static helpers that each make one newer Android platform call with fixed arguments, covering
 * notification channels, receiver registration, media seeking, audio focus and vibration. The
 * download builder and the download channel use the same channel id, so a notification built here
 * posts to the channel created here once that channel is registered with the notification manager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.VibrationEffect;


public abstract class NotificationMediaHelper {
    public static Notification.Builder createDownloadNotificationBuilder(Context context) {
        return new Notification.Builder(context, "dirichlet_download_channel");
    }

    public static NotificationChannel createDownloadChannel() {
        // Importance 2 is NotificationManager.IMPORTANCE_LOW, which shows the notification without
        // sound.
        return new NotificationChannel("dirichlet_download_channel", "\u4E0B\u8F7D\u901A\u77E5", 2);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void showBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void clearSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach the
        // receiver.
        context.registerReceiver(receiver, filter, 4);
    }

    public static Intent registerExportedFilter(Context context, IntentFilter filter) {
        // With a null receiver and flag 2 (RECEIVER_EXPORTED) nothing stays registered; the call
        // only returns the current sticky Intent matching the filter, or null.
        return context.registerReceiver(null, filter, 2);
    }

    public static Intent registerExportedReceiverWithHandler(Context context, BroadcastReceiver proxy, IntentFilter filter, String permission, Handler handler) {
        // Flag 2 is RECEIVER_EXPORTED; a non-null permission limits who may send, and onReceive
        // runs on the given handler's thread.
        return context.registerReceiver(proxy, filter, permission, handler, 2);
    }

    public static Intent registerExportedReceiver(Context context, BroadcastReceiver proxy, IntentFilter filter) {
        return context.registerReceiver(proxy, filter, 2);
    }

    public static void seekToNextSync(MediaPlayer player, long position) {
        // Mode 1 is SEEK_NEXT_SYNC, landing on the sync frame at or after position.
        player.seekTo(position, 1);
    }

    public static void seekToPreviousSync(MediaPlayer player, long position) {
        // Mode 0 is SEEK_PREVIOUS_SYNC, landing on the sync frame at or before position.
        player.seekTo(position, 0);
    }

    public static void seekToClosest(MediaPlayer player, long position) {
        // Mode 3 is SEEK_CLOSEST, an exact frame, which can take longer than landing on a sync
        // frame.
        player.seekTo(position, 3);
    }

    public static void seekToClosestSync(MediaPlayer player, long position) {
        player.seekTo(position, MediaPlayer.SEEK_CLOSEST_SYNC);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder() {
        // Asks for transient focus, after which the previous focus holder can resume.
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static AudioFocusRequest.Builder setPauseWhenDucked(AudioFocusRequest.Builder builder) {
        // When ducked, the focus listener is told to pause instead of the system lowering the
        // volume on its own.
        return builder.setWillPauseWhenDucked(true);
    }

    public static AudioFocusRequest.Builder acceptDelayedFocusGain(AudioFocusRequest.Builder builder) {
        // With delayed gain accepted, build() requires an OnAudioFocusChangeListener to be set on
        // the builder.
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static VibrationEffect createWaveformEffect(long[] timings, int[] amplitudes) {
        // Repeat index -1 plays the waveform once; timings and amplitudes must have the same
        // length.
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }
}
