/*
 * A buffer-pool base for subtitle decoders. Ten input buffers and two output buffers are made up
 * front and moved between free and queued deques. The caller takes one input buffer at a time,
 * fills it and returns it through queueInputBuffer, which recycles it when it ends before the
 * start time and otherwise stamps and queues it. dequeueOutputBuffer then decodes queued buffers
 * whose time setPositionUs has reached, using the subclass's decode, availability and
 * createSubtitle hooks. flush puts every input buffer back in the free pool.
 */
package unnamed;

import java.util.ArrayDeque;

public abstract class BaseSubtitleDecoder implements SubtitleDecoder {
   /**
    * The one input buffer handed out and not yet queued; it is null when none is out, which
    * dequeueInputBuffer requires.
    */
   public SubtitleInputBuffer2 inputBuffer;
   public final ArrayDeque availableInputBuffers;
   public final ArrayDeque availableOutputBuffers;
   public final ArrayDeque queuedInputBuffers;
   /**
    * Starts at the unset value, which turns off the drop check in queueInputBuffer.
    */
   public long subtitleStartTimeUs;
   /**
    * Buffers with timeUs at or below this value are due for decoding in dequeueOutputBuffer.
    */
   public long positionUs;
   public long nextSequenceNumber;

   public abstract DelegatingHolder createSubtitle();

   public abstract void decodeInputBuffer(SubtitleInputBuffer2 inputBuffer);

   public abstract boolean isNewSubtitleDataAvailable();

   public BaseSubtitleDecoder() {
      super();
      this.subtitleStartTimeUs = -9223372036854775807L;
      this.availableInputBuffers = new ArrayDeque();

      for (int index = 0; index < 10; index++) {
         this.availableInputBuffers.add(new SubtitleInputBuffer2(1));
      }

      this.availableOutputBuffers = new ArrayDeque();

      for (int index = 0; index < 2; index++) {
         ShiftedTimeline outputBuffer = new ShiftedTimeline();
         outputBuffer.owner = new DispatchingCallback(this, 13);
         this.availableOutputBuffers.add(outputBuffer);
      }

      this.queuedInputBuffers = new ArrayDeque();
   }

   @Override
   public final void setSubtitleStartTimeUs(long subtitleStartTimeUs) {
      this.subtitleStartTimeUs = subtitleStartTimeUs;
   }

   @Override
   public final void setPositionUs(long positionUs) {
      this.positionUs = positionUs;
   }

   @Override
   public final Object dequeueInputBuffer() {
      // Fails if the previous buffer has not been queued yet, and returns null once all ten are
      // out.
      Checks.checkState(this.inputBuffer == null);
      return this.availableInputBuffers.isEmpty()
              ? null
              : (this.inputBuffer = (SubtitleInputBuffer2) this.availableInputBuffers.pollFirst());
   }

   @Override
   public final void queueInputBuffer(SubtitleInputBuffer inputBuffer) {
      // Only the buffer most recently handed out may come back.
      Checks.checkArgument(inputBuffer == this.inputBuffer);
      SubtitleInputBuffer2 newCueInputBuffer = (SubtitleInputBuffer2)inputBuffer;
      // Buffers that end before the subtitle start time are discarded
      if (!newCueInputBuffer.hasFlag(4)
              && newCueInputBuffer.timeUs != Long.MIN_VALUE
              && this.subtitleStartTimeUs != -9223372036854775807L
              && newCueInputBuffer.timeUs < this.subtitleStartTimeUs) {
         // For example, with a start of 5000, a buffer at 4000 is reset and recycled here, one at
         // 6000 is queued, and a flag-4 buffer is queued whatever its time.
         newCueInputBuffer.reset();
         this.availableInputBuffers.add(newCueInputBuffer);
      } else {
         // Sequence numbers count queued buffers since the last flush.
         newCueInputBuffer.sequenceNumber = this.nextSequenceNumber++;
         this.queuedInputBuffers.add(newCueInputBuffer);
      }

      this.inputBuffer = null;
   }

   @Override
   public void flush() {
      // Output buffers already handed out are not reclaimed here; only input buffers return to the
      // pool.
      this.nextSequenceNumber = 0L;
      this.positionUs = 0L;

      while (!this.queuedInputBuffers.isEmpty()) {
         SubtitleInputBuffer2 removed = (SubtitleInputBuffer2) this.queuedInputBuffers.poll();
         removed.reset();
         this.availableInputBuffers.add(removed);
      }

      // Reclaims a buffer dequeued but never queued, so the next dequeueInputBuffer passes its
      // state check.
      if (this.inputBuffer != null) {
         this.inputBuffer.reset();
         this.availableInputBuffers.add(this.inputBuffer);
         this.inputBuffer = null;
      }
   }

   @Override
   public void release() {
   }

   @Override
   public ShiftedTimeline dequeueOutputBuffer() {
      // Nothing is decoded while no output buffer is free, so queued input stays queued.
      if (this.availableOutputBuffers.isEmpty()) {
         return null;
      }

      while (true) {
         ShiftedTimeline outputBuffer;
         // Queued buffers are taken in time order, with queue order breaking ties.
         if (!this.queuedInputBuffers.isEmpty()) {
            SubtitleInputBuffer2 inputBuffer = this.peekEarliestQueuedInputBuffer();
            // For example, with positionUs 2000 and queued buffers at 1500 and 2500, the one at
            // 1500 is taken and the one at 2500 waits for a later position.
            if (inputBuffer.timeUs <= this.positionUs) {
               this.queuedInputBuffers.remove(inputBuffer);
               // A flag-4 input yields an output that carries only flag 4, with no subtitle
               // attached.
               if (inputBuffer.hasFlag(4)) {
                  outputBuffer = (ShiftedTimeline) this.availableOutputBuffers.pollFirst();
                  outputBuffer.addFlag(4);
                  inputBuffer.reset();
                  this.availableInputBuffers.add(inputBuffer);
                  return outputBuffer;
               } else {
                  this.decodeInputBuffer(inputBuffer);
                  // When decoding yields nothing new, the input is recycled and the loop tries the
                  // next due buffer instead of returning null.
                  if (this.isNewSubtitleDataAvailable()) {
                     DelegatingHolder subtitle = this.createSubtitle();
                     outputBuffer = (ShiftedTimeline) this.availableOutputBuffers.pollFirst();
                     long timeUs = inputBuffer.timeUs;
                     outputBuffer.timeUs = timeUs;
                     outputBuffer.upstream = subtitle;
                     // Both the output time and its offset take the input's time.
                     outputBuffer.offsetUs = timeUs;
                     inputBuffer.reset();
                     this.availableInputBuffers.add(inputBuffer);
                     return outputBuffer;
                  }

                  inputBuffer.reset();
                  this.availableInputBuffers.add(inputBuffer);
                  continue;
               }
            }

            // The earliest buffer is still in the future relative to positionUs.
            return null;
         }

         // An empty queue means there is nothing to decode.
         return null;
      }
   }

   /**
    * A linear scan in which buffers without flag 4 beat flagged ones, and then the smaller timeUs
    * wins. The strict comparison keeps the first-queued among equal times. For example, a queue of
    * flag-4 at 100, then 300, then 200 returns 200.
    */
   private SubtitleInputBuffer2 peekEarliestQueuedInputBuffer() {
      SubtitleInputBuffer2 earliest = null;
      for (Object queued : this.queuedInputBuffers) {
         SubtitleInputBuffer2 candidate = (SubtitleInputBuffer2) queued;
         if (earliest == null
                 || (earliest.hasFlag(4) && !candidate.hasFlag(4))
                 || (earliest.hasFlag(4) == candidate.hasFlag(4) && candidate.timeUs < earliest.timeUs)) {
            earliest = candidate;
         }
      }
      return earliest;
   }
}
