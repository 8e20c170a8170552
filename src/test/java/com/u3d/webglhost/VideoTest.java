/*
 * Creates a Video on a host view set as its activity's content. It then checks the CustomVideoView
 * added to the tree: it carries native handle 7, gets its source as a file URI and starts on play.
 * Completion and error callbacks reach the game as lines keyed by id 7, and destroy removes the
 * view. The view is looked up only after idling the main looper.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.video.CustomVideoView;
import com.u3d.webglhost.video.Video;
import com.u3d.webglhost.video.VideoArgs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
    }

    /**
     * Depth-first search that returns the first CustomVideoView met in child order, or null when
     * the tree has none; the final assertion relies on that null.
     */
    private static CustomVideoView find(View view) {
        if (view instanceof CustomVideoView) {
            return (CustomVideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomVideoView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsAGameVideoAndReportsItsEndAndErrors() throws Exception {
        GameEngineStandIn.clear();
        Host host = (Host) WebGlTestSupport.createHandle().getGameView();
        ((Activity) host.getContext()).setContentView(host);
        VideoArgs args = new VideoArgs();
        args.width = 160;
        args.height = 90;
        args.src = "/sdcard/game/intro.mp4";
        // 7L is the native handle, seen again as view.nativeHandle and as id=7 in the game's
        // lines.
        Video video = new Video(args, 7L);
        shadowOf(Looper.getMainLooper()).idle();

        CustomVideoView view = find(host);
        assertNotNull(view);
        assertEquals(7L, view.nativeHandle);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals("file:///sdcard/game/intro.mp4", shadow.getVideoURIString());
        video.play();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The listeners are taken from the shadow and fired by hand with a null MediaPlayer, since
        // Robolectric plays no media.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals("video id=7 ended", WebGlTestSupport.awaitReceived("video id=7 ended"));
        // The extra code MEDIA_ERROR_UNSUPPORTED comes back to the game as
        // MEDIA_ERR_SRC_NOT_SUPPORTED.
        shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        WebGlTestSupport.awaitReceived("video id=7 error=MEDIA_ERR_SRC_NOT_SUPPORTED");

        video.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, find(host));
    }
}
