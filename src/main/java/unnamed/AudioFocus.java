package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * A game session's hold on audio focus. The session keeps the handle request gives (as a plain
 * Object) and hands it back to abandon when it closes.
 */
public final class AudioFocus {
    private final AudioManager manager;
    private final AudioFocusRequest request;

    private AudioFocus(AudioManager manager, AudioFocusRequest request) {
        this.manager = manager;
        this.request = request;
    }

    /** Asks for game audio focus; null when there is no audio service or focus is refused. */
    public static Object request(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return null;
        }
        final AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .setOnAudioFocusChangeListener(listener)
                .build();
        if (manager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return null;
        }
        return new AudioFocus(manager, request);
    }

    /** Gives focus back; a handle that request did not make is ignored. */
    public static void abandon(Object handle) {
        if (handle instanceof AudioFocus) {
            final AudioFocus focus = (AudioFocus) handle;
            focus.manager.abandonAudioFocusRequest(focus.request);
        }
    }
}
