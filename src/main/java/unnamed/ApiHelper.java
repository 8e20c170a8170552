/*
 * Static wrappers around two platform calls: toggling offloaded playback on an AudioTrack builder,
 * and creating a named RenderNode.
 */
package unnamed;

import android.graphics.RenderNode;
import android.media.AudioTrack;

public abstract class ApiHelper {
    public static void setOffloadPlayback(AudioTrack.Builder builder, boolean offload) {
        builder.setOffloadedPlayback(offload);
    }

    public static RenderNode createBackdropNode() {
        return new RenderNode("nsh-backdrop");
    }
}
