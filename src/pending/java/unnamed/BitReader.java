/*
 * Reads unsigned bit fields from a byte array in two bit orders. Variant 1 takes bits from the
 * most significant end of each byte. The other variants use the default branches of readBit,
 * readBits and skipBits, which start from the least significant end. Methods that do not switch on
 * variant use the fields in the variant 1 layout only. readLong builds values wider than 32 bits
 * from two readBits calls.
 */
package unnamed;

/**
 * Reads bits from a byte array.
 * With variant 1, byteOffset and bitOffset are the read position and byteLimit is the end of the data.
 * Otherwise byteOffset holds the end of the data, bitOffset the byte position and byteLimit the bit position.
 */
public final class BitReader
{
    public final int variant;
    public byte[] data;
    public int byteOffset;
    public int bitOffset;
    public int byteLimit;

    /**
     * Starts with byteLimit 0, so the cursor cannot move until reset supplies data and a limit.
     */
    public BitReader() {
        super();
        this.variant = 1;
        this.data = Constants.EMPTY_BYTE_ARRAY;
    }

    /**
     * Reading begins at byte 0, bit 0, and may run to the end of the array.
     */
    public BitReader(final byte[] data) {
        super();
        this.variant = 2;
        this.data = data;
        this.byteOffset = data.length;
    }

    public BitReader(final byte[] data, final int byteLimit) {
        super();
        this.variant = 1;
        this.data = data;
        this.byteLimit = byteLimit;
    }

    /**
     * Valid positions lie in [0, byteLimit), or exactly at byteLimit with bitOffset 0, the end of
     * the data; anything else fails the state check.
     */
    public final void checkOffset() {
        final int byteOffset = this.byteOffset;
        boolean valid;
        if (byteOffset >= 0) {
            final int byteLimit = this.byteLimit;
            valid = byteOffset < byteLimit || (byteOffset == byteLimit && this.bitOffset == 0);
        }
        else {
            valid = false;
        }
        Checks.checkState(valid);
    }

    public final int bitsLeft() {
        // For example, limit 10, byteOffset 3 and bitOffset 5 leave 7 * 8 - 5 = 51 bits.
        return (this.byteLimit - this.byteOffset) * 8 - this.bitOffset;
    }

    public final void alignToByte() {
        if (this.bitOffset == 0) {
            return;
        }
        this.bitOffset = 0;
        ++this.byteOffset;
        this.checkOffset();
    }

    public final int getBytePosition() {
        Checks.checkState(this.bitOffset == 0);
        return this.byteOffset;
    }

    public final int getPosition() {
        return this.byteOffset * 8 + this.bitOffset;
    }

    public final boolean readBit() {
        switch (this.variant) {
            case 1: {
                // 128 >> bitOffset selects bits from the most significant end, so bitOffset 0
                // reads the top bit.
                final boolean bit = (this.data[this.byteOffset] & 128 >> this.bitOffset) != 0;
                this.skipBit();
                return bit;
            }
            default: {
                final boolean bit = ((this.data[this.bitOffset] & 0xFF) >> this.byteLimit & 1) == 1;
                this.skipBits(1);
                return bit;
            }
        }
    }

    public final int readBits(final int numBits) {
        switch (this.variant) {
            case 1: {
                int result = 0;
                if (numBits != 0) {
                    // Advancing bitOffset by numBits first lets the loop peel off each whole byte
                    // it crosses, shifting it left by the bits still to come.
                    this.bitOffset += numBits;
                    int value = 0;
                    int bitOffset;
                    while (true) {
                        bitOffset = this.bitOffset;
                        if (bitOffset <= 8) {
                            break;
                        }
                        bitOffset -= 8;
                        this.bitOffset = bitOffset;
                        value |= (this.data[this.byteOffset++] & 0xFF) << bitOffset;
                    }
                    final int byteOffset = this.byteOffset;
                    // Example: bitOffset 4, numBits 6, bytes 0xAB then 0xCD. The loop leaves
                    // bitOffset 2 and value 0xAB << 2, and the top two bits of 0xCD complete the
                    // result 0x2F, the bits 101111.
                    result = -1 >>> 32 - numBits & (value | (this.data[byteOffset] & 0xFF) >> 8 - bitOffset);
                    // A field ending exactly on a byte boundary leaves bitOffset 8, which is
                    // normalised to the next byte at bit 0.
                    if (bitOffset == 8) {
                        this.bitOffset = 0;
                        this.byteOffset = byteOffset + 1;
                    }
                    this.checkOffset();
                    return result;
                }
                return result;
            }
            default: {
                final int bytePosition = this.bitOffset;
                // The first byte supplies at most its remaining high bits, and each later whole
                // byte is placed above the bits already gathered, so bytes fill the value from low
                // to high.
                int bitsRead = Math.min(numBits, 8 - this.byteLimit);
                final byte[] data = this.data;
                int next = bytePosition + 1;
                int value = (data[bytePosition] & 0xFF) >> this.byteLimit & 255 >> 8 - bitsRead;
                while (bitsRead < numBits) {
                    value |= (data[next] & 0xFF) << bitsRead;
                    bitsRead += 8;
                    ++next;
                }
                this.skipBits(numBits);
                return value & -1 >>> 32 - numBits;
            }
        }
    }

    public final void readBitsInto(final int numBits, final byte[] buffer) {
        // Each output byte combines the low bits of the current byte, shifted up by bitOffset,
        // with the high bits of the next, so the copy works from an unaligned position.
        final int numBytes = numBits >> 3;
        for (int i = 0; i < numBytes; ++i) {
            buffer[i] = (byte)(this.data[this.byteOffset++] << this.bitOffset);
            buffer[i] = (byte)((0xFF & this.data[this.byteOffset]) >> 8 - this.bitOffset | buffer[i]);
        }
        final int remaining = numBits & 0x7;
        if (remaining == 0) {
            return;
        }
        // The trailing partial byte keeps its lower 8 - remaining bits from whatever buffer held;
        // only its top remaining bits receive data.
        final byte masked = (byte)(buffer[numBytes] & 255 >> remaining);
        buffer[numBytes] = masked;
        final int bitOffset = this.bitOffset;
        if (bitOffset + remaining > 8) {
            buffer[numBytes] = (byte)(masked | (this.data[this.byteOffset++] & 0xFF) << bitOffset);
            this.bitOffset = bitOffset - 8;
        }
        this.bitOffset += remaining;
        final int byteOffset = this.byteOffset;
        buffer[numBytes] = (byte)((byte)((0xFF & this.data[byteOffset]) >> 8 - this.bitOffset << 8 - remaining) | buffer[numBytes]);
        if (this.bitOffset == 8) {
            this.bitOffset = 0;
            this.byteOffset = byteOffset + 1;
        }
        this.checkOffset();
    }

    public final long readLong(final int numBits) {
        long value;
        // Wider reads take the high numBits - 32 bits first and then the low 32, each
        // zero-extended before joining; 40 bits are read as 8 then 32.
        if (numBits <= 32) {
            value = (this.readBits(numBits) & 0xFFFFFFFFL);
        }
        else {
            value = (this.readBits(numBits - 32) & 0xFFFFFFFFL) << 32 | (this.readBits(32) & 0xFFFFFFFFL);
        }
        return value;
    }

    public final void readBytes(final int length, final byte[] buffer) {
        Checks.checkState(this.bitOffset == 0);
        System.arraycopy(this.data, this.byteOffset, buffer, 0, length);
        this.byteOffset += length;
        this.checkOffset();
    }

    public final void reset(final int byteLimit, final byte[] data) {
        this.data = data;
        this.byteOffset = 0;
        this.bitOffset = 0;
        this.byteLimit = byteLimit;
    }

    /**
     * Data comes from source.a and the limit from source.c, and the start position is byte
     * source.b.
     */
    public final void reset(final up2 source) {
        this.reset(source.c, source.a);
        this.setPosition(source.b * 8);
    }

    public final void setPosition(final int position) {
        this.byteOffset = position / 8;
        this.bitOffset = position - this.byteOffset * 8;
        this.checkOffset();
    }

    public final void skipBit() {
        if (++this.bitOffset == 8) {
            this.bitOffset = 0;
            ++this.byteOffset;
        }
        this.checkOffset();
    }

    public final void skipBits(final int numBits) {
        switch (this.variant) {
            case 1: {
                final int numBytes = numBits / 8;
                final int byteOffset = this.byteOffset + numBytes;
                this.byteOffset = byteOffset;
                // Example: byteOffset 2, bitOffset 6, skip 5. There are no whole bytes, and
                // bitOffset 11 carries into byte 3, bit 3.
                final int bitOffset = numBits - numBytes * 8 + this.bitOffset;
                this.bitOffset = bitOffset;
                if (bitOffset > 7) {
                    this.byteOffset = byteOffset + 1;
                    this.bitOffset = bitOffset - 8;
                }
                this.checkOffset();
                return;
            }
            default: {
                final int numBytes = numBits / 8;
                final int bytePosition = this.bitOffset += numBytes;
                final int bitPosition = numBits - numBytes * 8 + this.byteLimit;
                this.byteLimit = bitPosition;
                if (bitPosition > 7) {
                    this.bitOffset = bytePosition + 1;
                    this.byteLimit = bitPosition - 8;
                }
                // checkOffset cannot be used here because the fields hold swapped meanings, so the
                // same bounds test is made with bitOffset as position and byteOffset as end.
                final int position = this.bitOffset;
                boolean valid;
                if (position >= 0) {
                    final int limit = this.byteOffset;
                    valid = position < limit || (position == limit && this.byteLimit == 0);
                }
                else {
                    valid = false;
                }
                Checks.checkState(valid);
                return;
            }
        }
    }

    public final void skipBytes(final int numBytes) {
        Checks.checkState(this.bitOffset == 0);
        this.byteOffset += numBytes;
        this.checkOffset();
    }

    /**
     * Variant 0 uses the default branches of readBit, readBits and skipBits; the array gets 2 *
     * bitOffset - 1 bytes, for example 7 for bitOffset 4.
     */
    public BitReader(final int byteOffset, final int bitOffset) {
        super();
        this.variant = 0;
        this.byteOffset = byteOffset;
        this.bitOffset = bitOffset;
        this.data = new byte[bitOffset * 2 - 1];
        this.byteLimit = 0;
    }
}
