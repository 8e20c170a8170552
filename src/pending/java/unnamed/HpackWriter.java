/*
 * Encodes lists of HTTP/2 headers into the out buffer using HPACK compression. writeHeaders looks
 * each header up in the static table and then in a dynamic table. It emits an index, a name index
 * with a literal value, or a literal name and value, using writeByteString and writeInt for the
 * literal and integer encodings. The dynamic table is an array filled from its end toward the
 * front: nextTableIndex points at the next free slot, newer entries sit at lower positions, and
 * headerCount and dynamicTableByteCount must stay in step with the occupied slots.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

public final class HpackWriter {
    /**
     * When set, the next writeHeaders call first announces table sizes; smallestTableSizeSetting
     * holds a smaller size to send before the current maximum and is reset to Integer.MAX_VALUE
     * after each announcement.
     */
    public boolean tableSizeChanged;
    public int headerCount;
    public int dynamicTableByteCount;
    public final Buffer2 out;
    public int smallestTableSizeSetting;
    public int maxHeaderTableSize;
    public Header[] dynamicTable;
    public int nextTableIndex;

    public HpackWriter(Buffer2 buffer2) {
        this.out = buffer2;
        this.smallestTableSizeSetting = Integer.MAX_VALUE;
        this.maxHeaderTableSize = 4096;
        // With eight slots and the cursor at index 7, the last slot, the first insertion lands at
        // the end of the array.
        this.dynamicTable = new Header[8];
        this.nextTableIndex = 7;
    }

    /**
     * Drops the oldest entries, starting at the array's end, until at least i bytes are freed or
     * the table is empty. It then slides the survivors toward the end so they stay contiguous
     * after nextTableIndex.
     */
    public final void evictToRecoverBytes(int i) {
        int nextTableIndex;
        if (i <= 0) {
            return;
        }
        int length = this.dynamicTable.length - 1;
        int iEvictToRecoverBytes = 0;
        while (true) {
            nextTableIndex = this.nextTableIndex;
            if (length < nextTableIndex || i <= 0) break;
            Header header = this.dynamicTable[length];
            Intrinsics.checkNotNull(header);
            // Example: with oldest entries of 60 and 50 bytes and i = 100, i goes 100, 40, -10, so
            // both are evicted.
            i -= header.size;
            int i2 = this.dynamicTableByteCount;
            Header header2 = this.dynamicTable[length];
            Intrinsics.checkNotNull(header2);
            this.dynamicTableByteCount = i2 - header2.size;
            this.headerCount--;
            iEvictToRecoverBytes++;
            length--;
        }
        // headerCount has already been reduced, so exactly the remaining entries are copied,
        // shifted up by the number evicted; the freed front slots are then nulled.
        System.arraycopy(this.dynamicTable, nextTableIndex + 1, this.dynamicTable, nextTableIndex + 1 + iEvictToRecoverBytes, this.headerCount);
        Header[] headerArr = this.dynamicTable;
        int i3 = this.nextTableIndex + 1;
        Arrays.fill(headerArr, i3, i3 + iEvictToRecoverBytes, (Object) null);
        this.nextTableIndex += iEvictToRecoverBytes;
    }

    public final void insertIntoDynamicTable(Header header) {
        int i = header.size;
        int i2 = this.maxHeaderTableSize;
        // A header larger than the whole table empties the table and is itself not stored.
        if (i > i2) {
            ArraysHelper.fill(0, this.dynamicTable.length, this.dynamicTable);
            this.nextTableIndex = this.dynamicTable.length - 1;
            this.headerCount = 0;
            this.dynamicTableByteCount = 0;
            return;
        }
        // Frees just enough room: with a 4096 maximum, 4000 bytes used and a 200-byte header, 104
        // bytes are evicted; a non-positive amount evicts nothing.
        evictToRecoverBytes((this.dynamicTableByteCount + i) - i2);
        int i3 = this.headerCount + 1;
        Header[] headerArr = this.dynamicTable;
        // When the array is full it doubles, and the old entries move to its upper half in the
        // same order; a full 8-slot array becomes 16 slots with entries at 8 to 15 and
        // nextTableIndex 7.
        if (i3 > headerArr.length) {
            Header[] headerArr2 = new Header[headerArr.length * 2];
            System.arraycopy(headerArr, 0, headerArr2, headerArr.length, headerArr.length);
            this.nextTableIndex = this.dynamicTable.length - 1;
            this.dynamicTable = headerArr2;
        }
        int i4 = this.nextTableIndex;
        this.nextTableIndex = i4 - 1;
        // The new entry takes the free slot, and the cursor moves one step toward the front.
        this.dynamicTable[i4] = header;
        this.headerCount++;
        this.dynamicTableByteCount += i;
    }

    public final void writeByteString(ByteString byteString) throws EOFException {
        Intrinsics.checkParameterNotNull(byteString, "data");
        int[] iArr = HuffmanCodes.codes;
        int size = byteString.size();
        long length = 0;
        for (int i = 0; i < size; i++) {
            byte b = byteString.getByte(i);
            byte[] bArr = Util.bytes;
            length += HuffmanCodes.lengths[b & 255];
        }
        // Total Huffman bits are rounded up to whole bytes: 13 bits give (13 + 7) >> 3 = 2 bytes.
        int iSize = (int) ((length + 7) >> 3);
        Buffer2 buffer2 = this.out;
        // Huffman-encode only when it is shorter than the raw bytes
        if (iSize < byteString.size()) {
            Buffer2 buffer22 = new Buffer2();
            int[] iArr2 = HuffmanCodes.codes;
            int size2 = byteString.size();
            long length2 = 0;
            int bitCount = 0;
            for (int i2 = 0; i2 < size2; i2++) {
                byte b2 = byteString.getByte(i2);
                byte[] bArr2 = Util.bytes;
                int i3 = HuffmanCodes.codes[b2 & 255];
                byte b3 = HuffmanCodes.lengths[b2 & 255];
                // Bits accumulate in a long, and each complete high byte is emitted as soon as
                // eight or more bits are pending.
                length2 = (length2 << b3) | i3;
                bitCount += b3;
                while (bitCount >= 8) {
                    bitCount -= 8;
                    buffer22.writeByte((int) (length2 >> bitCount));
                }
            }
            if (bitCount > 0) {
                // A trailing partial byte is padded with 1 bits: with 3 bits left, they are
                // shifted up by 5 and ORed with 255 >>> 3 = 31.
                buffer22.writeByte((int) ((length2 << (8 - bitCount)) | (255L >>> bitCount)));
            }
            ByteString byteStringReadByteString = buffer22.readByteString(buffer22.size);
            // The length uses a 7-bit prefix, and the 128 flag marks the string as Huffman-coded;
            // the raw path below writes 0 there.
            writeInt(byteStringReadByteString.size(), 127, 128);
            buffer2.write(byteStringReadByteString);
            return;
        }
        writeInt(byteString.size(), 127, 0);
        buffer2.write(byteString);
    }

    public final void writeHeaders(ArrayList arrayList) throws EOFException {
        int i;
        int i2;
        // Pending size changes are sent before any header: first a smaller intermediate size if
        // one was seen, then the current maximum, each as a 5-bit-prefix integer with flag 32.
        if (this.tableSizeChanged) {
            int i3 = this.smallestTableSizeSetting;
            if (i3 < this.maxHeaderTableSize) {
                writeInt(i3, 31, 32);
            }
            this.tableSizeChanged = false;
            this.smallestTableSizeSetting = Integer.MAX_VALUE;
            writeInt(this.maxHeaderTableSize, 31, 32);
        }
        int size = arrayList.size();
        for (int i4 = 0; i4 < size; i4++) {
            Header header = (Header) arrayList.get(i4);
            ByteString asciiLowercase = header.name.toAsciiLowercase();
            ByteString byteString = header.value;
            // NAME_TO_FIRST_INDEX gives the 0-based static slot of the first entry with this name.
            // i and i2 become 1-based indexes, i for a full name and value match and i2 for a
            // name-only match, with -1 meaning none.
            Integer num = (Integer) StaticTable.NAME_TO_FIRST_INDEX.get(asciiLowercase);
            if (num != null) {
                int iIntValue = num;
                i = iIntValue + 1;
                // Values are compared only for static indexes 2 to 7, checking that slot and the
                // one after it; any other name counts as a name-only match.
                if (2 <= i && i < 8) {
                    if (Intrinsics.equalsNullSafe(StaticTable.staticHeaders[iIntValue].value, byteString)) {
                        i2 = i;
                    } else {
                        if (Intrinsics.equalsNullSafe(StaticTable.staticHeaders[i].value, byteString)) {
                            i2 = i;
                            i = iIntValue + 2;
                        } else {
                            i2 = i;
                            i = -1;
                        }
                    }
                } else {
                    i2 = i;
                    i = -1;
                }
            } else {
                i = -1;
                i2 = -1;
            }
            if (i == -1) {
                // Searches the dynamic table from newest to oldest; dynamic indexes follow the
                // static ones, so the newest entry gets staticHeaders.length + 1.
                int i5 = this.nextTableIndex + 1;
                int length = this.dynamicTable.length;
                for (; i5 < length; i5++) {
                    Header header2 = this.dynamicTable[i5];
                    Intrinsics.checkNotNull(header2);
                    if (Intrinsics.equalsNullSafe(header2.name, asciiLowercase)) {
                        Header header3 = this.dynamicTable[i5];
                        Intrinsics.checkNotNull(header3);
                        if (Intrinsics.equalsNullSafe(header3.value, byteString)) {
                            i = StaticTable.staticHeaders.length + (i5 - this.nextTableIndex);
                            break;
                        }
                        // Only the first name-only match in the dynamic table is kept, and only
                        // when the static table gave none.
                        if (i2 == -1) {
                            i2 = (i5 - this.nextTableIndex) + StaticTable.staticHeaders.length;
                        }
                    }
                }
            }
            if (i != -1) {
                // On a full match, only the entry index is written, with flag 128.
                writeInt(i, 127, 128);
            } else if (i2 == -1) {
                // With no match at all, the 64 byte starts a literal name and value, and the
                // header is added to the dynamic table.
                this.out.writeByte(64);
                writeByteString(asciiLowercase);
                writeByteString(byteString);
                insertIntoDynamicTable(header);
            } else {
                ByteString byteString2 = Header.PSEUDO_PREFIX;
                Intrinsics.checkParameterNotNull(byteString2, "prefix");
                // Names that start with the pseudo-header prefix, other than the response status
                // name, are written with a 4-bit-prefix index and not stored. Every other name is
                // written with a 6-bit prefix and flag 64 and then added to the table.
                if (!asciiLowercase.startsWith(byteString2.size(), byteString2) || Intrinsics.equalsNullSafe(Header.RESPONSE_STATUS, asciiLowercase)) {
                    writeInt(i2, 63, 64);
                    writeByteString(byteString);
                    insertIntoDynamicTable(header);
                } else {
                    writeInt(i2, 15, 0);
                    writeByteString(byteString);
                }
            }
        }
    }

    // Writes a prefix-coded integer: the low bits go into the first byte, the rest in 7-bit groups
    public final void writeInt(int i, int i2, int i3) {
        Buffer2 buffer2 = this.out;
        // A value below the prefix mask fits in the first byte alone; 10 with mask 31 writes i3 |
        // 10.
        if (i < i2) {
            buffer2.writeByte(i3 | i);
            return;
        }
        // Example with i = 1337 and mask 31: the first byte is i3 | 31, then the remainder 1306
        // yields 154 (26 plus the continuation bit) and finally 10.
        buffer2.writeByte(i3 | i2);
        int i4 = i - i2;
        while (i4 >= 128) {
            buffer2.writeByte((i4 & 127) | 128);
            i4 >>>= 7;
        }
        buffer2.writeByte(i4);
    }
}
