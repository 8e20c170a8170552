/*
 * Collects the settings of an audio focus request through setters, then build turns them into a
 * FocusRequest. The settings are focus gain, a change listener with its handler, attributes, and
 * the delayed-gain and pause-when-ducked flags. The setters can be called in any order, but build
 * fails unless a listener was set first.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Handler;

import java.util.Objects;

public final class AudioFocusRequestBuilder {
   public AudioManager.OnAudioFocusChangeListener focusChangeListener;
   public Handler handler;
   public boolean acceptsDelayedFocusGain;
   public boolean pauseWhenDucked;
   public TransitionState audioAttributes;
   public int focusGain;

   public AudioFocusRequestBuilder(int focusGain) {
      this.audioAttributes = TransitionState.DEFAULT;
      this.focusGain = focusGain;
   }

   public final FocusRequest build() {
      // A null listener passed to setFocusChangeListener also lands here and makes build throw.
      if (this.focusChangeListener != null) {
         Objects.requireNonNull(this.handler);
         return new FocusRequest(this.focusGain, this.focusChangeListener, this.handler, this.audioAttributes, this.acceptsDelayedFocusGain, this.pauseWhenDucked);
      } else {
         throw new IllegalStateException("Can't build an AudioFocusRequestCompat instance without a listener");
      }
   }

   public final void setAcceptsDelayedFocusGain(boolean acceptsDelayedFocusGain) {
      this.acceptsDelayedFocusGain = acceptsDelayedFocusGain;
   }

   public final void setAudioAttributes(TransitionState audioAttributes) {
      Objects.requireNonNull(audioAttributes);
      this.audioAttributes = audioAttributes;
   }

   public final void setFocusChangeListener(AudioFocusListener listener, Handler handler) {
      Objects.requireNonNull(handler);
      this.focusChangeListener = listener;
      this.handler = handler;
   }

   /**
    * Once set, this flag cannot be cleared through the builder.
    */
   public final void setPauseWhenDucked() {
      this.pauseWhenDucked = true;
   }

   /**
    * Unlike the int constructor, this one sets no fields, leaving focusGain 0 and audioAttributes
    * null.
    */
   public AudioFocusRequestBuilder() {
   }
}
