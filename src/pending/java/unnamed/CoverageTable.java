/*
 * Reads one table from a byte buffer laid out with relative offsets. Each table's first int is a
 * signed distance back to its vtable, and a vector is an int length followed by 4-byte elements.
 * getTableAccessor places a per-thread accessor on list entry tableOffset. getCodepoint and
 * toString then read field 4 (id) and field 16 (codepoints) through it. Each call repositions that
 * shared per-thread accessor, so a value from an earlier call on the same thread is overwritten.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class CoverageTable {
    /**
     * One accessor per thread, created on first use and reused, so threads do not repositon each
     * other's accessor.
     */
    public static final ThreadLocal threadLocalAccessor = new ThreadLocal<>();
    public final gu2 buffer;
    public volatile int cachedCount;
    public final int tableOffset;

    public CoverageTable(gu2 launchPayload, int i) {
        this.cachedCount = 0;
        this.buffer = launchPayload;
        this.tableOffset = i;
    }

    // Reads entry i of the codepoints vector (field offset 16) of this table.
    public final int getCodepoint(int i) {
        t72 tableAccessor = getTableAccessor();
        int i2 = tableAccessor.a(16);
        if (i2 != 0) {
            ByteBuffer byteBuffer = (ByteBuffer) tableAccessor.d;
            int i3 = i2 + tableAccessor.a;
            // The vector lies at i3 plus the int stored at i3, and its elements start 4 bytes
            // later; for i=2 the read is at vector+12. Nothing checks i, so it must be below the
            // vector's length.
            return byteBuffer.getInt((i * 4) + (byteBuffer.getInt(i3) + i3 + 4));
        }
        return 0;
    }

    // Positions the per-thread accessor on the entry at tableOffset of the list (field offset 6).
    public final yd2 getTableAccessor() {
        ThreadLocal threadLocal = threadLocalAccessor;
        yd2 yd2 = (yd2) threadLocal.get();
        if (yd2 == null) {
            yd2 = new yd2();
            threadLocal.set(yd2);
        }
        t72 tagIterator = (zd2) this.buffer.a;
        int i = tagIterator.a(6);
        if (i != 0) {
            int i2 = i + tagIterator.a;
            int i3 = ((ByteBuffer) tagIterator.d).getInt(i2) + i2 + 4;
            int i4 = (this.tableOffset * 4) + i3;
            // Each list element holds an offset relative to its own position, which gives the
            // table start.
            int i5 = ((ByteBuffer) tagIterator.d).getInt(i4) + i4;
            ByteBuffer byteBuffer = (ByteBuffer) tagIterator.d;
            yd2.d = byteBuffer;
            if (byteBuffer != null) {
                yd2.a = i5;
                // a gets the table start, b the vtable position (table start minus its stored
                // signed offset), c the vtable's first short and d the buffer.
                int i6 = yd2.b = i5 - byteBuffer.getInt(i5);
                yd2.c = ((ByteBuffer) yd2.d).getShort(i6);
                return yd2;
            }
            yd2.a = 0;
            yd2.b = 0;
            yd2.c = 0;
        }
        return yd2;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(", id:");
        t72 idTable = getTableAccessor();
        int idOffset = idTable.a(4);
        int i = 0;
        // The id prints in hex, or 0 when field 4 is absent.
        builder.append(Integer.toHexString(idOffset != 0 ? ((ByteBuffer) idTable.d).getInt(idOffset + idTable.a) : 0));
        builder.append(", codepoints:");
        t72 codepointTable = getTableAccessor();
        int vectorOffset = codepointTable.a(16);
        int count;
        if (vectorOffset != 0) {
            int position = vectorOffset + codepointTable.a;
            int vector = ((ByteBuffer) codepointTable.d).getInt(position) + position;
            count = ((ByteBuffer) codepointTable.d).getInt(vector);
        } else {
            count = 0;
        }
        // Each getCodepoint call repositions the accessor again, so the loop redoes the table
        // lookup for every element.
        for (; i < count; i++) {
            builder.append(Integer.toHexString(getCodepoint(i)));
            builder.append(" ");
        }
        return builder.toString();
    }
}
