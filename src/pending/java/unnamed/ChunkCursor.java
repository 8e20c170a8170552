/*
 * Cursor with four loosely typed fields whose meaning depends on the caller. As an extractor, seek
 * fills position from the offset table held in next, and read hands that position out once. As a
 * chain node, head is a MemoryBlock and next is the following cursor.
 */
package unnamed;

public final class ChunkCursor implements StreamExtractor, BufferNode {
    public Object head;
    public Object next;
    public long offset;
    public long position;
    public ChunkCursor(int size, long start) {
        super();
        Checks.check(((MemoryBlock)this.head) == null);
        this.offset = start;
        // The pending position is start plus size; for example, start 100 and size 20 give 120.
        this.position = start + ((long)size);
    }

    // Hands out a pending seek position once, encoded as -(position + 2).
    @Override
    public long read(wq0 input) {
        long position = this.position;
        if(position >= 0L) {
            this.position = -1L;
            // Position 120 is returned as -122, and later calls return -1 until seek sets a new
            // position.
            return -2L - position;
        }
        return -1L;
    }

    public MemoryBlock getHead() {
        MemoryBlock head = (MemoryBlock)this.head;
        head.getClass();
        return head;
    }

    public ChunkCursor findNext() {
        ChunkCursor loadtask = (ChunkCursor)this.next;
        if(loadtask != null && ((MemoryBlock)loadtask.head) != null) {
            return loadtask;
        }
        return null;
    }

    @Override
    public TimedSource getSeekMap() {
        Checks.check(this.offset != -1L);
        return new TimeValue(((StreamInfo)this.head), this.offset, 1);
    }

    @Override
    public void seek(long timeUs) {
        EditTextHelperInternal seekTable = (EditTextHelperInternal)this.next;
        long[] points = (long[])seekTable.offsets;
        this.position = points[Constants.floorIndex(points, timeUs, true)];
    }

    public ChunkCursor(String head, byte[] next, long offset, long position) {
        this.head = head;
        this.next = next;
        this.offset = offset;
        this.position = position;
    }

    public ChunkCursor() {}

}
