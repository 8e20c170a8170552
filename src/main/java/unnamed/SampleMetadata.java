/*
 * Holds one sample's format and timing fields and compares two samples to decide whether one can
 * follow the other.
 */
package unnamed;

public final class SampleMetadata {
    public final short version;
    public final int flags;
    public final int width;
    public final int height;
    public final int bitDepth;
    public final long startTime;
    public final long endTime;
    public final long baseTime;
    public final long decodeTime;
    public final long presentTime;
    public final long totalBytes;
    public final long[] extraValues;

    public SampleMetadata(short version, int flags, int width, int height, int bitDepth, long startTime, long endTime, long baseTime, long decodeTime, long presentTime, long totalBytes, int extraCount, long[] extras) {
    this.version = version; this.flags = flags; this.width = width; this.height = height; this.bitDepth = bitDepth; this.startTime = startTime; this.endTime = endTime; this.baseTime = baseTime; this.decodeTime = decodeTime; this.presentTime = presentTime; this.totalBytes = totalBytes;
    // Keeps between 0 and 6 extras. extras must hold at least that many values, or arraycopy
    // throws.
    int count = Math.max(0, Math.min(6, extraCount));
    long[] values = new long[count];
    System.arraycopy(extras, 0, values, 0, count);
    this.extraValues = values;
}
    /**
     * True when both samples are extended-format non-keyframes, this one has flag bit 4, and size,
     * bit depth and base, decode and present times match. Start, end and byte totals may differ.
     */
    public final boolean canChainFrom(SampleMetadata other) {
    if (!hasExtendedFormat()) return false;
    if (isKeyframe()) return false;
    if ((flags & 4) == 0) return false;
    if (!other.hasExtendedFormat()) return false;
    if (other.isKeyframe()) return false;
    if (width != other.width || height != other.height || bitDepth != other.bitDepth) return false;
    if (baseTime != other.baseTime) return false;
    if (decodeTime != other.decodeTime) return false;
    if (presentTime != other.presentTime) return false;
    return true;
}
    /**
     * Version 2 or higher.
     */
    public final boolean hasExtendedFormat() { return version >= 2; }
    /**
     * Flag bit 1 marks a keyframe, but only on extended-format samples.
     */
    public final boolean isKeyframe() { return hasExtendedFormat() && (flags & 1) != 0; }

    /**
     * This sample must be a keyframe and previous an extended non-keyframe. Every field except
     * version, flags and extras must be equal.
     */
    public final boolean matchesExactly(SampleMetadata previous) {
    return isKeyframe() && !previous.isKeyframe() && previous.hasExtendedFormat() && width == previous.width && height == previous.height && bitDepth == previous.bitDepth && startTime == previous.startTime && endTime == previous.endTime && baseTime == previous.baseTime && decodeTime == previous.decodeTime && presentTime == previous.presentTime && totalBytes == previous.totalBytes;
}
}
