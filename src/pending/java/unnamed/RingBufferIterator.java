/*
 * Walks a RingBuffer's occupied slots from startIndex, wrapping at capacity, yielding exactly the
 * size counted at construction.
 */
package unnamed;

public final class RingBufferIterator extends AbstractIterator {
    public final RingBuffer buffer;
    public int remaining;
    public int nextIndex;

    public RingBufferIterator(RingBuffer ringBuffer) {
        this.buffer = ringBuffer;
        this.remaining = ringBuffer.size;
        this.nextIndex = ringBuffer.startIndex;
    }

    @Override
    public final void computeNext() {
        int i = this.remaining;
        if (i == 0) {
            // State 2 marks the end; state 1 marks that nextValue holds an element.
            this.state = 2;
            return;
        }
        RingBuffer ringBuffer = this.buffer;
        this.nextValue = ringBuffer.buffer[this.nextIndex];
        this.state = 1;
        // Wraps the read position: with capacity 4, start 3 and size 2, slots 3 and then (3 + 1) %
        // 4 = 0 are read.
        this.nextIndex = (this.nextIndex + 1) % ringBuffer.capacity;
        this.remaining = i - 1;
    }
}
