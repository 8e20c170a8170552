/*
 * Holds per-group states, tracks, durations, names and groups for a period and window. A URI array
 * is derived from the tracks when the object is built. Groups are searched by state, and equality
 * and hashing compare the arrays by content.
 */
package unnamed;

import android.net.Uri;

import java.util.Arrays;

public final class MediaPlaybackState {
  public final int periodIndex;
  public final int windowIndex;

  public final na2[] tracks;
  public final int[] states;
  public final long[] durations;
  public final String[] names;

  public final d5[] groups;

  public final Uri[] uris;
  static {
    MiscUtils.t(0, 1, 2, 3, 4);
    MiscUtils.t(5, 6, 7, 8, 9);
    Constants.H(10);
    Constants.H(11);
  }

  public MediaPlaybackState(
      int periodIndex,
      int windowIndex,
      int[] states,
      na2[] tracks,
      long[] durations,
      String[] names,
      d5[] groups) {
    // states, tracks and groups must have equal lengths, checked through Checks.m; the lengths of
    // durations and names are not checked.
    Checks.m(states.length == tracks.length);
    Checks.m(states.length == groups.length);

    this.periodIndex = periodIndex;
    this.windowIndex = windowIndex;
    this.states = states;
    this.tracks = tracks;
    this.durations = durations;

    // Each URI is taken from its track, or is null where the track is null; the URIs are left out
    // of equals and hashCode because they follow from the tracks.
    uris = new Uri[tracks.length];
    for (int i = 0; i < uris.length; i++) {
      na2 track = tracks[i];
      uris[i] = track == null ? null : track.b.a;
    }
    this.names = names;
    this.groups = groups;
  }

  /** Returns the first index after the given one whose state is 0 or 1, or the number of states. */
  public int findNextGroupIndex(int adGroupIndex) {
    // Example: states {2, 0, 3} searched from index 0 return 1; searched from index 1 they return
    // 3, the length, which means no later match.
    for (int i = adGroupIndex + 1; i < states.length; i++) {
      if (states[i] == 0
          || states[i] == 1) {
        return i;
      }
    }
    return states.length;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    MediaPlaybackState other = (MediaPlaybackState) obj;
    // Arrays are compared element by element, so two instances built from separate but equal
    // arrays are equal.
    return periodIndex == other.periodIndex
        && windowIndex == other.windowIndex
        && Arrays.equals(tracks, other.tracks)
        && Arrays.equals(states, other.states)
        && Arrays.equals(durations, other.durations)
        && Arrays.equals(names, other.names)
        && Arrays.equals(groups, other.groups);
  }

  @Override
  public int hashCode() {
    int result = periodIndex;
    result = 31 * result + windowIndex;
    // The zero terms stand for values that always hash to zero.
    result = 31 * result + (int) ((0) ^ ((0) >>> 32));
    result = 31 * result + Arrays.hashCode(tracks);
    result = 31 * result + Arrays.hashCode(states);
    result = 31 * result + Arrays.hashCode(durations);
    result = 31 * result + (int) ((0) ^ ((0) >>> 32));
    result = 31 * result;
    result = 31 * result + Arrays.hashCode(names);
    result = 31 * result + Arrays.hashCode(groups);
    result = 31 * result;
    return result;
  }
}
