package unnamed;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.MediaPlayer;

/**
 * The notification and media calls that the nsh views make (the whole helper waits in pending on
 * a broadcast proxy).
 */
public abstract class NotificationMediaHelper {

    public static void showBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void seekToClosest(MediaPlayer player, long position) {
        player.seekTo(position, 3);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder() {
        // 2 is AUDIOFOCUS_GAIN_TRANSIENT.
        return new AudioFocusRequest.Builder(2);
    }

    public static AudioFocusRequest.Builder setPauseWhenDucked(AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(true);
    }

    public static Intent registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
