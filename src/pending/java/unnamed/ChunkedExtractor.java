/*
 * Base state for parsing a packetized stream. It holds a header buffer sized 20, a state code,
 * positions, a timestamp and a frame count, and leaves timestamp and header parsing to subclasses.
 * reset chooses between a full restart and keeping the parsed header.
 */
package unnamed;

public abstract class ChunkedExtractor {

    public final PacketReader sampleBuffer = new PacketReader();

    public ChannelProvider extractorOutput;
    public StreamExtractor seeker;
    public boolean finished;
    public SampleSink trackOutput;

    public HeaderData tagBuffer;

    public int state;
    public long offset;
    public long lastPosition;
    public long timestampUs;
    public long startPosition;
    public int frameCount;
    public boolean seeking;

    public ChunkedExtractor() {
        this.tagBuffer = new HeaderData(20);
    }

    public void setTimestampUs(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    /**
     * A full reset replaces the header buffer and returns to state 0 with a start position of 0.
     * Otherwise the state becomes 1 and the header and start position are kept. Both paths set
     * lastPosition to -1 and the timestamp to 0.
     */
    public void reset(boolean resetHeader) {
        if (resetHeader) {
            this.tagBuffer = new HeaderData(20);
            this.startPosition = 0;
            this.state = 0;
        } else {
            this.state = 1;
        }
        this.lastPosition = -1L;
        this.timestampUs = 0L;
    }

    public abstract long parseTimestamp(ParsableBytes packet);

    public abstract boolean parseHeader(ParsableBytes packet, long position, HeaderData headerData) throws ParseFailure;
}
