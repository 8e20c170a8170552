package unnamed;

/** Indexable sample table used for seeking. */
public final class SampleTable2 {

  public final int trackIndex;
  public final long[] timestampsUs;
  public final int[] sizes;
  public final int maxSampleSize;
  /** Sample times searched by the floor and ceil lookups. */
  public final long[] timesUs;
  /** Sample flags. */
  public final int[] flags;
  /** Sample indices ordered by time, used when samples are not all sync samples. */
  public final int[] sortedIndices;

  public final long durationUs;

  public final by3 format;

  /** Indicates all samples are sync samples. */
  public final boolean allSync;

  public SampleTable2(
      by3 format,
      long[] timestampsUs,
      int[] sizes,
      int maxSampleSize,
      long[] timesUs,
      int[] flags,
      int[] sortedIndices,
      boolean allSync,
      long durationUs,
      int trackIndex) {
    // sizes, timestampsUs and flags must be as long as timesUs. sortedIndices is not checked.
    mk.m(sizes.length == timesUs.length);
    mk.m(timestampsUs.length == timesUs.length);
    mk.m(flags.length == timesUs.length);

    this.format = format;
    this.timestampsUs = timestampsUs;
    this.sizes = sizes;
    this.maxSampleSize = maxSampleSize;
    this.timesUs = timesUs;
    this.flags = flags;
    this.sortedIndices = sortedIndices;
    this.allSync = allSync;
    this.durationUs = durationUs;
    this.trackIndex = trackIndex;

    // This writes into the flags array passed in, which the table keeps.
    if (flags.length > 0) {
      // Mark the last sample in its flags.
      flags[flags.length - 1] |= 0x20000000;
    }
  }

  /**
   * Returns the index of the last sample at or before the given time, taking the first of equal
   * times, or -1 if there is none.
   *
   * @param timeUs Time to search for.
   * @return The sample index, or -1.
   */
  public final int findFloorIndex(long timeUs) {
    if (timesUs.length > 0) {
      if (allSync) {
        // When all samples are sync, timesUs is searched directly and sortedIndices is not used.
        return n44.f(timesUs, timeUs, false);
      }

      // Binary search over the time-ordered indices.
      int low = 0;
      int high = sortedIndices.length - 1;
      int foundIndex = -1;
      while (low <= high) {
        // Written this way, low + high cannot overflow an int.
        int mid = (high - low) / 2 + low;
        // Using <= moves right past equal times, so the search stops on the last time at or before
        // timeUs. For sorted times 10, 20, 20, 30 and timeUs 20, it stops at the third entry.
        if (timesUs[sortedIndices[mid]] <= timeUs) {
          low = mid + 1;
          foundIndex = mid;
        } else {
          high = mid - 1;
        }
      }

      // A time before every sample gives -1.
      if (foundIndex == -1) {
        return -1;
      }

      long foundTimestamp = timesUs[sortedIndices[foundIndex]];
      // Only an exact hit walks back over duplicates. In the example the walk moves from the third
      // entry to the second, and the original index is returned.
      if (foundTimestamp == timeUs) {
        // If there are duplicate values then find the first one.
        while (foundIndex > 0 && timesUs[sortedIndices[foundIndex - 1]] == foundTimestamp) {
          foundIndex--;
        }
      }

      return sortedIndices[foundIndex];
    }
    return -1;
  }

  /**
   * Returns the index of the first sample at or after the given time, taking the last of equal
   * times, or -1 if there is none.
   *
   * @param timeUs Time to search for.
   * @return The sample index, or -1.
   */
  public final int findCeilIndex(long timeUs) {
    if (timesUs.length > 0) {
      if (allSync) {
        return n44.b(timesUs, timeUs, true);
      }

      // Binary search over the time-ordered indices.
      int high = sortedIndices.length - 1;
      int low = 0;
      int foundIndex = -1;
      while (low <= high) {
        int mid = (high - low) / 2 + low;
        // Using >= moves left past equal times, so the search stops on the first time at or after
        // timeUs. For times 10, 20, 20, 30 and timeUs 25, the result is the sample at 30. A time
        // after every sample gives -1.
        if (timesUs[sortedIndices[mid]] >= timeUs) {
          high = mid - 1;
          foundIndex = mid;
        } else {
          low = mid + 1;
        }
      }
      if (foundIndex == -1) {
        return -1;
      }

      long foundTimestamp = timesUs[sortedIndices[foundIndex]];
      // An exact hit walks forward to the last of equal times.
      if (foundTimestamp == timeUs) {
        // If there are duplicate values then find the last one.
        while (foundIndex < sortedIndices.length - 1
            && timesUs[sortedIndices[foundIndex + 1]] == foundTimestamp) {
          foundIndex++;
        }
      }

      return sortedIndices[foundIndex];
    }
    return -1;
  }
}
