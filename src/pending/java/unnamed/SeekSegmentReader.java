/*
 * Iterative search for the byte position of a target time. prepareSegment builds a
 * ProgressInterpolator from the stored bounds, and each searchNextPosition call then narrows that
 * segment using results from the SeekSink until the byte range is small enough or a match is
 * reported. Whenever the input would have to move further than it can read forward, the wanted
 * position is stored in the PositionHolder and 1 is returned, so the caller seeks and calls again.
 */
package unnamed;

/** Searches for the byte position of a requested time within given bounds. */
public final class SeekSegmentReader {

  public final int searchRange;
  public final SeekSink seekSink;
  public final SeekBounds seekMap;

  public ProgressInterpolator currentSegment;

  public SeekSegmentReader(
      TimeConverter timescaleConverter,
      SeekSink seekSink,
      long floorTimePosition,
      long ceilingTimePosition,
      long floorBytePosition,
      long ceilingBytePosition,
      long stateInput,
      int approximateBytesPerFrame) {
    this.seekSink = seekSink;
    this.searchRange = approximateBytesPerFrame;
    this.seekMap =
        new SeekBounds(
            timescaleConverter,
            floorTimePosition,
            ceilingTimePosition,
            floorBytePosition,
            ceilingBytePosition,
            stateInput);
  }

  /**
   * Reads four bytes big-endian from the given offset; for example, 01 02 03 04 yields 0x01020304,
   * and the array must hold at least offset + 4 bytes.
   */
  public static int readInt(int mLastAccelerometerTime, byte[] accel_e) {
    return (accel_e[mLastAccelerometerTime] & 0xff) << 24
        | (accel_e[mLastAccelerometerTime + 1] & 0xff) << 16
        | (accel_e[mLastAccelerometerTime + 2] & 0xff) << 8
        | (accel_e[mLastAccelerometerTime + 3] & 0xff);
  }

  /**
   * Returns 0 if the input is already at {@code seekPosition}, otherwise stores the position and
   * returns 1.
   */
  public static int seekToPosition(
      ExtractorInput extractorInput, long seekPosition, PositionHolder reusedSeekPosition) {
    if (seekPosition == extractorInput.getPosition()) {
      return 0;
    }
    reusedSeekPosition.a = seekPosition;
    return 1;
  }

  /**
   * prepareSegment must run first, because currentSegment is read without a null check and is
   * cleared whenever a search finishes.
   */
  public final int searchNextPosition(ExtractorInput input, PositionHolder seekPosition) {
    long result;
    SeekSink seekSink;

    while (true) {
      ProgressInterpolator segment = currentSegment;

      long limit = segment.outputStart;
      long rangeEnd = segment.outputEnd;
      result = segment.result;

      seekSink = this.seekSink;
      // Stop once the remaining byte range is small enough.
      if (rangeEnd - limit <= searchRange) {
        currentSegment = null;
        seekSink.onSeekFinished();
        return seekToPosition(input, limit, seekPosition);
      }
      long remainingBytes = result - input.getPosition();
      // The next guess is read in place only if it lies ahead of the input by at most 262144
      // bytes; otherwise 1 is returned with the guess as the seek target, and the segment is kept
      // for the next call.
      if (remainingBytes < 0L || remainingBytes > 262144L) {
        return seekToPosition(input, result, seekPosition);
      }
      input.l((int) remainingBytes);
      input.j();

      SeekResult seekOp = seekSink.search(input, segment.elapsedTime);
      int type = seekOp.type;
      long candidatePos = seekOp.timestamp;
      long cause = seekOp.bytePosition;
      // Type -3 ends the search at the current interpolated guess.
      if (type == -3) {
        break;
      }
      if (type != -2) {
        if (type != -1) {
          if (type != 0) {
            throw new IllegalStateException("Invalid case");
          }
          // Type 0 is a direct hit: the gap is handed to the input's l call when it is close
          // enough ahead, and the search finishes at that byte position.
          long skipBytes = cause - input.getPosition();
          if (skipBytes >= 0L && skipBytes <= 262144L) {
            input.l((int) skipBytes);
          }
          currentSegment = null;
          seekSink.onSeekFinished();
          return seekToPosition(input, cause, seekPosition);
        }
        // Type -1 lowers the upper bounds to the returned time and byte position, while type -2
        // below raises the lower bounds; each then re-interpolates the next guess.
        segment.inputEnd = candidatePos;
        segment.outputEnd = cause;
        segment.result = ProgressInterpolator.interpolate(segment.elapsedTime, segment.lastTime, candidatePos, segment.outputStart, cause, segment.lagOffset);
        continue;
      }
      segment.lastTime = candidatePos;
      segment.outputStart = cause;
      segment.result = ProgressInterpolator.interpolate(segment.elapsedTime, candidatePos, segment.inputEnd, cause, segment.outputEnd, segment.lagOffset);
    }
    currentSegment = null;
    seekSink.onSeekFinished();
    return seekToPosition(input, result, seekPosition);
  }

  public final void prepareSegment(long targetTimePosition) {
    // Calling again with the same target time keeps the existing segment and its narrowed bounds.
    if (currentSegment != null && currentSegment.startTime == targetTimePosition) {
      return;
    }
    SeekBounds seekMap = this.seekMap;
    currentSegment =
        new ProgressInterpolator(
            targetTimePosition,
            seekMap.converter.convert(targetTimePosition),
            seekMap.floorTime,
            seekMap.ceilingTime,
            seekMap.floorPosition,
            seekMap.ceilingPosition);
  }
}
