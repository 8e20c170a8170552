/*
 * Static wrappers around Android framework calls: building an AudioFocusRequest.Builder,
 * registering broadcast receivers with an explicit export flag, and writing a Configuration's
 * colorMode.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;

import com.tencent.connect.common.AssistActivity;

public abstract class CompatHelper {
    public static AudioFocusRequest.Builder createFocusRequestBuilder() {
        // Gain 1 is AudioManager.AUDIOFOCUS_GAIN.
        return new AudioFocusRequest.Builder(1);
    }

    public static AudioFocusRequest.Builder createFocusRequestBuilderWithGain(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static void registerNotExportedReceiver(Context context, BroadcastReceiver apkNotificationReceiver, IntentFilter intentFilter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered
        // to this receiver.
        context.registerReceiver(apkNotificationReceiver, intentFilter, 4);
    }

    public static void setColorMode(Configuration configuration, int i) {
        configuration.colorMode = i;
    }

    public static void registerExportedReceiver(AssistActivity assistActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Flag 2 is Context.RECEIVER_EXPORTED, so this receiver also accepts broadcasts from other
        // apps.
        assistActivity.registerReceiver(broadcastReceiver, intentFilter, 2);
    }
}
