/*
 * Callbacks for audio playback events: decoder setup, reuse and release, format and session
 * changes, codec and sink errors, underruns and silence skipping. Every method has an empty
 * default body, so an implementer overrides only the events it cares about and ignores the rest.
 * The interface itself requires no order between the calls.
 */
package unnamed;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface AudioEventListener {
   default void onAudioEnabled(DecoderCounters counters) {
   }

   default void onAudioDisabled(DecoderCounters counters) {
   }

   default void onAudioSessionIdChanged(int sessionId) {
   }

   default void onAudioSessionReady(MiniAppRuntimeHelper audioSession) {
   }

   default void onAudioDecoderInitialized(long initializedTimestampMs, long initializationDurationMs, String decoderName) {
   }

   default void onAudioDecoderReleased(String decoderName) {
   }

   default void onAudioDecoderReuseChecked(DecoderReuseEvaluation decoderReuse, ResourceKey key) {
   }

   default void onAudioFormatSelected(MiniAppRuntimeHelper audioSession) {
   }

   default void onAudioInputFormatChanged(ImmutableMapHolder format) {
   }

   default void onAudioCodecError(Exception error) {
   }

   default void onAudioSinkError(Exception error) {
   }

   /**
    * One buffer size and two durations arrive together, so a listener can report an underrun
    * without keeping its own timing state.
    */
   default void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
   }

   default void onAudioPositionAdvancing(long playoutStartSystemTimeMs) {
   }

   default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
   }
}
