/*
 * Estimates times and seek positions for data laid out at a constant rate, counting each byte past
 * startOffset as 8,000,000 / timescale microseconds. Seeks are aligned down to whole segments of
 * segmentSize bytes and clamped into the known data. When firstSegmentTimeUs is set, targets at or
 * beyond it jump to the last segment instead. A contentLength of -1 marks the length as unknown.
 * That leaves dataLength and lastSegmentOffset at -1 and durationUs at the -9223372036854775807
 * sentinel.
 */
package unnamed;

public final class SegmentIndex implements Tag, TimedSource {
   public final long startOffset;
   public final int timescale;
   public final int segmentSize;
   public final boolean unbounded;
   public final boolean indexed;
   public final long durationUs;
   public final long contentLength;
   public final long dataLength;
   public final long firstSegmentTimeUs;
   public final long lastSegmentOffset;

   public SegmentIndex(
           long contentLength,
           long startOffset,
           int timescale,
           int segmentSize,
           boolean unbounded,
           boolean indexed,
           long firstSegmentTimeUs) {
      this.contentLength = contentLength;
      this.startOffset = startOffset;
      this.timescale = timescale;
      // A segmentSize of -1 falls back to one byte, so alignment works at byte granularity.
      this.segmentSize = segmentSize == -1 ? 1 : segmentSize;
      this.unbounded = unbounded;
      this.indexed = indexed;
      if (contentLength == -1L) {
         this.dataLength = -1L;
         this.durationUs = -9223372036854775807L;
      } else {
         this.dataLength = contentLength - startOffset;
         // This call relies on startOffset and timescale having been assigned above. For example,
         // contentLength 1,000,100, startOffset 100 and timescale 8,000 give 1,000,000 × 8,000,000
         // / 8,000 = 1,000,000,000 us.
         this.durationUs = getTimeForPosition(contentLength);
      }

      this.firstSegmentTimeUs = firstSegmentTimeUs;
      this.lastSegmentOffset = this.contentLength == -1L ? -1L : contentLength;
   }

   @Override
   public final long getTimeForPosition(long position) {
      // Positions before startOffset clamp to time 0.
      return Math.max(0L, position - this.startOffset) * 8000000L / (long)this.timescale;
   }

   @Override
   public final boolean isSeekable() {
      // The index is seekable when the data length is known or the unbounded flag is set.
      return this.dataLength != -1L || this.unbounded;
   }

   @Override
   public final boolean isEnded() {
      return this.indexed;
   }

   @Override
   public final FrameInfo getSeekPoints(long timeUs) {
      long firstSegmentTimeUs = this.firstSegmentTimeUs;
      if (firstSegmentTimeUs != -9223372036854775807L && timeUs >= firstSegmentTimeUs) {
         long lastSegmentOffset = this.lastSegmentOffset;
         if (lastSegmentOffset != -1L) {
            // Past the known duration: seek to the start of the last segment
            long segmentSize = this.segmentSize;
            // The last segment starts one segment before lastSegmentOffset, but never before
            // startOffset. Its time is firstSegmentTimeUs minus one segment's duration, floored at
            // 0.
            long position = Math.max(this.startOffset, lastSegmentOffset - segmentSize);
            long segmentDurationUs = getTimeForPosition(segmentSize + this.startOffset);
            SeekPoint seekPoint = new SeekPoint(Math.max(0L, firstSegmentTimeUs - segmentDurationUs), position);
            return new FrameInfo(seekPoint, seekPoint);
         }
      }

      long dataLength = this.dataLength;
      long startOffset = this.startOffset;
      // With an unknown length and no unbounded flag, the only seek point is the start of the
      // data, at time 0.
      if (dataLength == -1L && !this.unbounded) {
         SeekPoint seekPoint = new SeekPoint(0L, startOffset);
         return new FrameInfo(seekPoint, seekPoint);
      }

      long segmentSize = this.segmentSize;
      // The time is converted to bytes and rounded down to a segment boundary. For example,
      // timescale 8,000, segmentSize 100 and 1,234,567 us give 1,234 bytes, aligned down to 1,200.
      long alignedPosition = this.timescale * timeUs / 8000000L / segmentSize * segmentSize;
      if (dataLength != -1L) {
         // A known length keeps the target within the last whole segment. A result below zero is
         // lifted to 0 on the next line.
         alignedPosition = Math.min(alignedPosition, dataLength - segmentSize);
      }

      long position = Math.max(alignedPosition, 0L) + startOffset;
      long seekTimeUs = getTimeForPosition(position);
      SeekPoint seekPoint = new SeekPoint(seekTimeUs, position);
      // If the aligned point falls before the target and the next segment starts before
      // contentLength, that segment is offered as the second point.
      if (dataLength != -1L && seekTimeUs < timeUs) {
         long nextPosition = position + segmentSize;
         if (nextPosition < this.contentLength) {
            return new FrameInfo(seekPoint, new SeekPoint(getTimeForPosition(nextPosition), nextPosition));
         }
      }

      return new FrameInfo(seekPoint, seekPoint);
   }

   @Override
   public final int getAverageBitrate() {
      // The rate used for every conversion is also reported as the average bitrate.
      return this.timescale;
   }

   @Override
   public final long getDurationUs() {
      long durationUs;
      // A set firstSegmentTimeUs takes precedence over the duration computed from the content
      // length.
      if (this.firstSegmentTimeUs != -9223372036854775807L) {
         durationUs = this.firstSegmentTimeUs;
      } else {
         durationUs = this.durationUs;
      }

      return durationUs;
   }

   @Override
   public final long getDataEndPosition() {
      return this.lastSegmentOffset;
   }
}
