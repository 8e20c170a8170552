package unnamed;

import java.nio.ByteBuffer;

/**
 * A {@link SampleBuffer} that supports merging multiple buffers into one.
 */
public final class MergedSampleBuffer extends SampleBuffer {

  public long timestampUs;
  public int mergedCount;
  public int maxMergedCount;

  @Override
  public void reset() {
    super.reset();
    // Clears the count but keeps timestampUs.
    mergedCount = 0;
  }

  public boolean merge(SampleBuffer next) {
    // Callers must not pass samples with any of these three flags.
    Checks.checkArgument(!next.hasFlag(1073741824));
    Checks.checkArgument(!next.hasFlag(268435456));
    Checks.checkArgument(!next.hasFlag(4));

    if (hasData()) {
      // With maxMergedCount left at 0, only the first sample is accepted.
      if (mergedCount >= maxMergedCount) {
        return false;
      }

      // Ignore the sample if the buffer size limit would be exceeded.
      ByteBuffer thisData = data;
      ByteBuffer nextData = next.data;
      if (thisData != null && nextData != null) {
        int bufferSizeAfterMerge = thisData.position() + nextData.remaining();
        // Capped at 3,072,000 bytes: 3,000,000 buffered plus 80,000 incoming gives 3,080,000, so
        // the sample is refused.
        if (bufferSizeAfterMerge > 3072000) {
          return false;
        }
      }
    }

    mergedCount++;
    if (mergedCount == 1) {
      // The timestamp of the merged buffer is the timestamp of the first sample.
      timeUs = next.timeUs;
      // Flags come only from the first sample.
      if (next.hasFlag(1)) {
        flags = 1;
      }
    }

    ByteBuffer nextData = next.data;
    if (nextData != null) {
      ensureSpace(nextData.remaining());
      data.put(nextData);
    }

    // Update the timestamp even if nextData is null.
    timestampUs = next.timeUs;
    return true;
  }

  public boolean hasData() {
    return mergedCount > 0;
  }

  public MergedSampleBuffer(int replacementMode) {
    super(replacementMode);
  }

}
