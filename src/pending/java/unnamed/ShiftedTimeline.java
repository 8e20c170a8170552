/*
 * A reusable output that answers cue queries by delegating to an upstream EncodedResult, with
 * every time shifted by offsetUs, and that hands itself back to its owner when stopped. With kind
 * 0 the owner is a DispatchingCallback whose target is a BaseSubtitleDecoder; with kind 1 it is a
 * ByteBufferDecoder. upstream must be set before any query, and onStart clears it again.
 */
package unnamed;

import java.util.List;

public final class ShiftedTimeline extends TimedTask implements EncodedResult {
  public final int kind;
  public Object owner;
  public long offsetUs;
  public EncodedResult upstream;

  public ShiftedTimeline() {
    this.kind = 0;
  }

  
  public ShiftedTimeline(ByteBufferDecoder decoder) {
    this.kind = 1;
    this.owner = decoder;
  }


  @Override
  public final void onStart() {
    // Resets every field, including the upstream reference, so a recycled instance holds nothing
    // from its previous use.
    this.index = 0;
    this.startTime = 0L;
    this.running = false;
    this.upstream = null;
  }

  @Override
  public final void onStop() {
    switch (this.kind) {
      case 0:
        BaseSubtitleDecoder decoder = (BaseSubtitleDecoder) ((DispatchingCallback) this.owner).target;

        // Resets the state before re-adding itself to the decoder's free list, so a reused buffer
        // starts clean.
        this.onStart();
        decoder.availableOutputBuffers.add(this);
        break;
      default:
        ByteBufferDecoder owner = (ByteBufferDecoder) this.owner;

        owner.recycle(this);
        break;
    }
  }


  @Override
  public final int getIndex(long timeUs) {
    EncodedResult upstream = this.upstream;

    // Converts the query into upstream time by subtracting the offset; getTimeUs adds it back.
    // Example: offset 1,000,000 and query 1,500,000 asks upstream about 500,000.
    return upstream.getIndex(timeUs - this.offsetUs);
  }

  @Override
  public final List getCues(long timeUs) {
    EncodedResult upstream = this.upstream;

    return upstream.getCues(timeUs - this.offsetUs);
  }

  @Override
  public final long getTimeUs(int index) {
    EncodedResult upstream = this.upstream;

    return upstream.getTimeUs(index) + this.offsetUs;
  }

  @Override
  public final int getCount() {
    EncodedResult upstream = this.upstream;

    return upstream.getCount();
  }
}
