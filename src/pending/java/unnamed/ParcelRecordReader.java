/*
 * Reads and writes tagged fields in a Parcel, bounded by a start and end position. Each field
 * starts with an 8-byte header: the total field size, then the field id. beginField writes headers
 * and patches in sizes. seekField walks the headers to find a field. Sub-readers share the parcel
 * and the three caches, adding two spaces of indentation to the prefix.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelRecordReader extends ParcelRecordBase {
    public final int start;
    public final int end;
    /**
     * Start of the next unread field header; seekField moves it forward by each field's size.
     */
    public int position;
    public final Parcel parcel;
    public final String prefix;
    /**
     * Id of the field being written, or -1 before the first beginField.
     */
    public int currentField = -1;
    /**
     * Id taken from the most recently read header, or -1 before any header has been read.
     */
    public int readFieldId = -1;
    /**
     * Maps each written field id to the parcel position of its header.
     */
    public final SparseIntArray offsets = new SparseIntArray();

    public ParcelRecordReader(Parcel parcel) {
        // Covers everything from the parcel's current position to its end, with an empty prefix
        // and new, empty caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap2(0), new ArrayMap2(0), new ArrayMap2(0));
    }

    @Override
    public final ParcelRecordReader createSubReader() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int i = this.position;
        int i2 = this.end;
        // If no field has been read yet, the sub-reader runs to this reader's end. Otherwise it
        // stops where the last read field ends.
        if (i == this.start) {
            i = i2;
        }
        String subPrefix = CodeUtils.concat(new StringBuilder(), this.prefix, "  ");
        ArrayMap2 secondCache = this.secondCache;
        ArrayMap2 thirdCache = this.thirdCache;
        return new ParcelRecordReader(parcel, dataPosition, i, subPrefix, this.firstCache, secondCache, thirdCache);
    }

    @Override
    public final void beginField(int i) {
        int i2 = this.currentField;
        SparseIntArray sparseIntArray = this.offsets;
        Parcel parcel = this.parcel;
        // A field's size is written only when the next field begins, so the last field's header
        // keeps 0 until beginField is called again. For example, a header at 100 with the cursor
        // at 132 gets a size of 32, which includes the header.
        if (i2 >= 0) {
            // Patch the size of the previous field into its header.
            int i3 = sparseIntArray.get(i2);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(i3);
            parcel.writeInt(dataPosition - i3);
            parcel.setDataPosition(dataPosition);
        }
        this.currentField = i;
        sparseIntArray.put(i, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(i);
    }

    @Override
    public final boolean seekField(int i) {
        while (true) {
            int i2 = this.position;
            int i3 = this.end;
            if (i2 >= i3) {
                if (this.readFieldId == i) {
                    return true;
                }
                return false;
            } else if (this.readFieldId == i) {
                return true;
            } else {
                // Ids are compared as decimal strings, so the order is lexicographic. For example,
                // after reading 10 a search for 9 keeps going, because "10" sorts before "9", but
                // after reading 3 a search for 2 gives up.
                if (String.valueOf(this.readFieldId).compareTo(String.valueOf(i)) > 0) {
                    return false;
                }
                Parcel parcel = this.parcel;
                parcel.setDataPosition(this.position);
                int readInt = parcel.readInt();
                this.readFieldId = parcel.readInt();
                this.position += readInt;
            }
        }
    }

    public ParcelRecordReader(Parcel parcel, int i, int i2, String str, ArrayMap2 firstCache, ArrayMap2 secondCache, ArrayMap2 thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.parcel = parcel;
        this.start = i;
        this.end = i2;
        this.position = i;
        this.prefix = str;
    }
}
