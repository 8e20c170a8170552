/*
 * AudioTrackCompat exposes AudioTrack.Builder.setContext as a static helper taking the builder and
 * context.
 */
package unnamed;

import android.content.Context;
import android.media.AudioTrack;

public abstract class AudioTrackCompat {
   public static void setBuilderContext(AudioTrack.Builder builder, Context context) {
      builder.setContext(context);
   }
}
