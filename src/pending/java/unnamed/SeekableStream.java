/*
 * Contract for a stream with input and output buffers, seekable by position in microseconds.
 */
package unnamed;

public interface SeekableStream {
    Object getInputBuffer();
    Object getOutputBuffer();

    void setListener(fm3 listener);

    void flush();

    void release();

    void seekTo(long positionMicroseconds);
}
