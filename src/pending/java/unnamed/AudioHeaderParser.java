/*
 * Holds parser state for one kind and reads fixed-position big-endian values from byte arrays. The
 * constructor sets the three times to one shared sentinel, and readSyncHeader returns that same
 * sentinel when a header cannot be read. writeHeader sets sampleRead before it calls input.j().
 */
package unnamed;

public final class AudioHeaderParser {

  public boolean sampleRead;
  public boolean seenPrefix;
  public boolean seenSuffix;
  public final int kind;
  public final ox3 timestampAdjuster;
  public long firstSampleTime;
  public long lastSampleTime;
  public long durationUs;
  public final up2 scratch;

  public AudioHeaderParser(int kind) {
    this.kind = kind;
    switch (kind) {
      case 1:
        timestampAdjuster = new ox3(0L);
        firstSampleTime = -9223372036854775807L;
        lastSampleTime = -9223372036854775807L;
        durationUs = -9223372036854775807L;
        scratch = new up2();
        return;
      default:
        timestampAdjuster = new ox3(0L);
        firstSampleTime = -9223372036854775807L;
        lastSampleTime = -9223372036854775807L;
        durationUs = -9223372036854775807L;
        scratch = new up2();
        return;
    }
  }

  /**
   * Example: bytes 00 00 01 02 give 258. Masking each byte with 0xFF stops sign extension, so FF
   * FF FF FE gives -2. position + 3 must fall inside input, or an ArrayIndexOutOfBoundsException
   * is thrown.
   */
  public static int readBigEndianInt(int position, byte[] input) {
    return ((input[position] & 0xFF) << 24)
        | ((input[position + 1] & 0xFF) << 16)
        | ((input[position + 2] & 0xFF) << 8)
        | (input[position + 3] & 0xFF);
  }

  // Reads a 9-byte pack header timestamp without moving the read position.
  public static long readSyncHeader(up2 parent) {
    byte temp;
    long syncHeaderTimestampUs;
    int originalReadPosition = parent.b;
    if (parent.a() < 9) {
      return -9223372036854775807L;
    }
    byte[] data = new byte[9];
    parent.k(0, 9, data);
    parent.M(originalReadPosition);
    // Fixed bits in bytes 0, 2, 4, 5 and 8 must match, or the sentinel is returned.
    if ((data[0] & 0xC4) != 0x44) {
      return -9223372036854775807L;
    }
    temp = data[2];
    if ((temp & 0x04) != 0x04) {
      return -9223372036854775807L;
    }
    temp = data[4];
    if ((temp & 0x04) != 0x04
        || (data[5] & 0x01) != 0x01
        || (data[8] & 0x03) != 0x03) {
      return -9223372036854775807L;
    }

    // The result joins 33 bits spread over bytes 0 to 4. Example: with the check bits set, bytes
    // 44 00 04 01 0C give (0x01 << 5) | (0x0C & 0xF8) >> 3 = 32 | 1 = 33.
    syncHeaderTimestampUs =
        ((long) (data[0] & 0x38) >> 3) << 30
            | ((long) (data[0] & 0x03)) << 28
            | ((long) (data[1] & 0xFF)) << 20
            | ((long) (data[2] & 0xF8) >> 3) << 15
            | ((long) (data[2] & 0x03)) << 13
            | ((long) (data[3] & 0xFF)) << 5
            | ((long) (data[4] & 0xF8)) >> 3;

    return syncHeaderTimestampUs;
  }

  public final void writeHeader(wq0 input)
  {
    switch (kind)
    {
      case 0:
      {
        byte[] empty = n44.b;
        scratch.K(empty.length, empty);
        sampleRead = true;
        input.j();
        return;
      }

      default:
      {
        byte[] empty = n44.b;
        scratch.K(empty.length, empty);
        sampleRead = true;
        input.j();
        return;
      }
    }
  }
}
