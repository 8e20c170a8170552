/*
 * Source that is always ready, whose getFrame puts the requested time with 0 into one lc3 used as
 * both FrameInfo ends, and whose position is a fixed constant.
 */
package unnamed;

public final class UnseekableSeekMap implements TimedSource {
    @Override
    public final boolean isReady() {
        return true;
    }

    public UnseekableSeekMap() {
    }

    @Override
    public final FrameInfo getFrame(long input) {
        lc3 point = new lc3(input, 0L);
        return new FrameInfo(point, point);
    }

    @Override
    public final long getPosition() {
        return -9223372036854775807L;
    }
}
