/*
 * Maps between byte positions and times using two parallel arrays. Each lookup is snapped by
 * binarySearchFloor to the entry at or below the target, and time seeks may also offer the
 * following entry as a second point.
 */
package unnamed;

public final class SeekTable implements Tag {
    public final long[] timesUs;
    public final long[] positions;
    public final long startTimeUs;
    public final long endTimeUs;
    public final int bitrate;

    public SeekTable(long[] timesUs, long[] positions, long startTimeUs, long startPosition, long endTimeUs) {
            this.timesUs = timesUs;
            this.positions = positions;
            this.startTimeUs = startTimeUs;
            this.endTimeUs = endTimeUs;
      // The average bitrate is computed once, from endTimeUs minus startPosition and from
      // startTimeUs.
      this.bitrate = ShapeParser.computeBitrate(endTimeUs - startPosition, startTimeUs);
   }

   @Override
   public final long getTimeForPosition(long position) {
      int index = Constants.binarySearchFloor(this.positions, position, true);
      return this.timesUs[index];
   }

   @Override
   public final boolean isSeekable() {
      return true;
   }

   @Override
   public final FrameInfo getSeekPoints(long timeUs) {
      long[] timesUs = this.timesUs;
      int index = Constants.binarySearchFloor(timesUs, timeUs, true);
      long seekTimeUs = timesUs[index];
      SeekPoint seekPoint = new SeekPoint(seekTimeUs, this.positions[index]);
      // When the floor entry falls before the target and is not the last entry, the next entry is
      // returned as well. For example, times {0, 1000, 2000} and a target of 1500 give points at
      // 1000 and 2000.
      if (seekTimeUs < timeUs && index != timesUs.length - 1) {
         SeekPoint nextSeekPoint = new SeekPoint(timesUs[index + 1], this.positions[index + 1]);
         return new FrameInfo(seekPoint, nextSeekPoint);
      }

      return new FrameInfo(seekPoint, seekPoint);
   }

   @Override
   public final int getAverageBitrate() {
      return this.bitrate;
   }

   @Override
   public final long getDurationUs() {
      return this.startTimeUs;
   }

   @Override
   public final long getDataEndPosition() {
      return this.endTimeUs;
   }
}
