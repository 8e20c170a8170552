/*
 * Routes each hy3 output call either to the wrapped TrackSink or to an internal StreamReader,
 * choosing per call from the useFallback flag; primary and fallback both hold the same sink. The
 * flag starts false, so calls reach the sink until it is set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SwitchableTrackOutput implements hy3 {
    public final TrackSink primary;
    public final TrackSink fallback;
    public final StreamReader buffer;
    public final AtomicBoolean useFallback;

    public SwitchableTrackOutput(TrackSink sink) {
        this.primary = sink;
        this.fallback = sink;
        this.buffer = new StreamReader();
        this.useFallback = new AtomicBoolean(false);
    }

    @Override
    public final void a(long timeUs, int flags, int size, int offset, SampleMetadata2 encryption) {
        getCurrentOutput().a(timeUs, flags, size, offset, encryption);
    }

    @Override
    public final void b(up2 buffer, int length, int type) {
        getCurrentOutput().b(buffer, length, type);
    }

    @Override
    public final int c(y80 dataSource, int bytes, boolean eof) {
        return getCurrentOutput().c(dataSource, bytes, eof);
    }

    /**
     * Position updates are ignored whichever output is current.
     */
    @Override
    public final void d(long position) {
    }

    @Override
    public final void e(int length, up2 buffer) {
        getCurrentOutput().e(length, buffer);
    }

    @Override
    public final int f(y80 dataSource, int bytes, boolean eof) {
        return getCurrentOutput().f(dataSource, bytes, eof);
    }

    @Override
    public final void g(ChunkInfo format) {
        // Format always goes to the sink, even while sample data is routed to the buffer.
        primary.g(format);
    }

    public final hy3 getCurrentOutput() {
        // Reads the flag on every call, so switching takes effect on the very next write without
        // any locking.
        return useFallback.get() ? buffer : fallback;
    }
}
