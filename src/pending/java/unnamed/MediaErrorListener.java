package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.L0;
import com.tapsdk.tapad.internal.runtime.Q0;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
   public final Q0 handler;
   public final L0 session;
   public final int requestId;

   public MediaErrorListener(int requestId, L0 session, Q0 handler) {
      this.handler = handler;
      this.session = session;
      this.requestId = requestId;
   }

   /**
    * Returns handler.a's result unchanged. For MediaPlayer, false means the error was unhandled,
    * and completion is reported next.
    */
   @Override
   public final boolean onError(MediaPlayer mediaPlayer, int errCode, int detail) {
      L0 handler = this.session;
      int requestId = this.requestId;
      Q0 mediaSession = this.handler;
      return mediaSession.a(handler, requestId, mediaPlayer, errCode, detail);
   }
}
