/*
 * A sample stream that reports readiness, reads and skips data, and surfaces errors. getOffset
 * defaults to 0.
 */
package unnamed;

public interface SampleStream {

    boolean isReady();

    int readData(HostBridge2 formatHolder, DecoderInputBuffer buffer, int readFlags);

    void maybeThrowError();

    int skipData(long positionUs);

    default int getOffset() {
        return 0;
    }
}
