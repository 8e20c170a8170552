/*
 * Extracts an entire input as a single sample on one track. sniff compares a leading int against
 * the expected magic value. init declares the track with the configured MIME type and an
 * unseekable map, and moves to state 1. read then copies the input in chunks of up to 1024 bytes.
 * At end of input it sends one sample covering every byte read and moves to state 2.
 */
package unnamed;

public final class SimpleExtractor implements ContainerExtractor {
    public final int expectedMagic;
    public final int headerLength;
    public final String mimeType;
    public ChannelProvider output;
    public SampleSink trackOutput;
    public int state;
    public int bytesRead;

    public SimpleExtractor(int expectedMagic, int headerLength, String mimeType) {
        this.expectedMagic = expectedMagic;
        this.headerLength = headerLength;
        this.mimeType = mimeType;
    }

    // Peeks the header and compares it with the expected magic value.
    @Override
    public boolean sniff(InputReader input) {
        int length = this.headerLength;
        int magic = this.expectedMagic;
        // sniff requires both the magic value and the header length to be configured; -1 in either
        // fails checkState. The header length must be at least 4 bytes for the int read that
        // follows.
        Checks.checkState(magic != -1 && length != -1);
        ParsableBytes scratch = new ParsableBytes(length);
        ((DefaultInputReader) input).peekFully(scratch.data, 0, length, false);
        // Only the first four peeked bytes are compared, read as one int.
        return scratch.readInt() == magic;
    }

    @Override
    public void init(ChannelProvider channelProvider) {
        this.output = channelProvider;
        this.trackOutput = channelProvider.track(1024, 4);
        FormatBuilder formatBuilder = new FormatBuilder();
        String mimeType = this.mimeType;
        formatBuilder.sampleMimeType = MimeTypeUtils.normalize(mimeType);
        formatBuilder.description = MimeTypeUtils.normalize(mimeType);
        CasKind.publishFormat(formatBuilder, this.trackOutput);
        this.output.endTracks();
        this.output.attach(new UnseekableSeekMap());
        // State 1 is the only state in which read accepts input.
        this.state = 1;
    }

    @Override
    public void seek(long position, long timeUs) {
        // A seek to position 0 always restarts reading. A seek anywhere else resets only while
        // reading is still in progress, so a finished extractor stays finished.
        if (position != 0) {
            if (this.state != 1) {
                return;
            }
        }
        this.state = 1;
        this.bytesRead = 0;
    }

    @Override
    public int read(InputReader input, SeekPosition seekPosition) {
        int result;
        int currentState = this.state;
        // After the final sample, read returns -1. Any state other than 1 or 2, such as before
        // init, throws IllegalStateException.
        if (currentState != 1) {
            if (currentState == 2) {
                return -1;
            }
            throw new IllegalStateException();
        }
        SampleSink trackOutput = this.trackOutput;
        if (trackOutput == null) {
            throw null;
        }
        int readFromSource = trackOutput.readFromSource(input, 1024, true);
        // At end of input, one sample at time 0 with flag 1 is sent, sized to the total bytes
        // read. Reads of 1024, 1024 and 500 bytes give a single 2548-byte sample.
        if (readFromSource == -1) {
            this.state = 2;
            this.trackOutput.sendSample(0L, 1, this.bytesRead, 0, null);
            result = 0;
            this.bytesRead = 0;
        } else {
            result = 0;
            // The byte count only accumulates here. It is emitted once as the sample size at end
            // of input.
            this.bytesRead += readFromSource;
        }
        return result;
    }

    @Override
    public void release() {
    }
}
