/*
 * Holds the parsing state of one reader over an ExtractorInput: a 64-byte BitReader buffer, the
 * discontinuity, end-of-input and sync flags, the last offset and a timestamp mapper.
 */
package unnamed;

public final class FrameReaderState {
    public final BitReader bitReader;
    public boolean discontinuity;
    public boolean endOfInput;
    public boolean hasSyncFrame;
    public long lastOffset;
    public final ExtractorInput input;
    public final TimestampMapper timestampMapper;

    public FrameReaderState(ExtractorInput input, TimestampMapper timestampMapper) {
        this.input = input;
        this.timestampMapper = timestampMapper;
        this.bitReader = new BitReader(new byte[64], 64);
    }
}
