package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
   public final VideoPlayerManager handler;
   public final MediaSurface session;
   public final int requestId;

   public MediaErrorListener(int requestId, MediaSurface session, VideoPlayerManager handler) {
      this.handler = handler;
      this.session = session;
      this.requestId = requestId;
   }

   /**
    * Returns the manager's onError result unchanged. For MediaPlayer, false means the error was unhandled,
    * and completion is reported next.
    */
   @Override
   public final boolean onError(MediaPlayer mediaPlayer, int errCode, int detail) {
      MediaSurface handler = this.session;
      int requestId = this.requestId;
      VideoPlayerManager mediaSession = this.handler;
      return mediaSession.onError(handler, requestId, mediaPlayer, errCode, detail);
   }
}
