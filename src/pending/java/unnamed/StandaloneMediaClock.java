/*
 * Playback clock whose position in microseconds is a stored base plus the real time elapsed since
 * start, scaled by playback speed. Before start it returns just the base.
 */
package unnamed;

import android.os.SystemClock;

public final class StandaloneMediaClock implements PlaybackClock {
   public long accumulatedUs;
   public final Clock clock;
   public PlaybackParameters playbackParameters;
   public boolean started;
   public long startTimeMs;

   public StandaloneMediaClock(Clock clock) {
      this.clock = clock;
      this.playbackParameters = PlaybackParameters.DEFAULT;
   }

   public final void resetPosition(long positionUs) {
      this.accumulatedUs = positionUs;
      if (this.started) {
         this.clock.getClass();
         // Restarting the reference time keeps time elapsed before the reset from being added on
         // top of the new position.
         this.startTimeMs = SystemClock.elapsedRealtime();
      }
   }

   @Override
   public final void setPlaybackParameters(PlaybackParameters playbackParameters) {
      if (this.started) {
         // Folds time already elapsed at the old speed into the base before the speed changes, so
         // earlier playback is not rescaled.
         resetPosition(getPositionUs());
      }
      this.playbackParameters = playbackParameters;
   }

   public final void start() {
      if (!this.started) {
         this.clock.getClass();
         this.startTimeMs = SystemClock.elapsedRealtime();
         this.started = true;
      }
   }

   @Override
   public final long getPositionUs() {
      long positionUs = this.accumulatedUs;
      if (!this.started) {
         return positionUs;
      }
      this.clock.getClass();
      long elapsedMs = SystemClock.elapsedRealtime() - this.startTimeMs;
      PlaybackParameters playbackParameters = this.playbackParameters;
      // At speed 1, 500 ms elapsed becomes msToUs(500); at any other speed it becomes 500 times
      // scaledUsPerMs. Either result is then added to the base.
      return (playbackParameters.speed == 1.0F ? Constants.msToUs(elapsedMs) : elapsedMs * playbackParameters.scaledUsPerMs) + positionUs;
   }

   @Override
   public final PlaybackParameters getPlaybackParameters() {
      return this.playbackParameters;
   }
}
