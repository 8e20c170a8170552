/*
 * Filter stream that writes ints and shorts in a chosen byte order, one byte at a time, to the
 * wrapped stream. Byte arrays are passed straight through. The one-argument constructor fixes
 * big-endian; the other takes the order from the caller. mode records which constructor ran, and
 * both branches of each write method behave the same way.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class EndianOutputStream extends FilterOutputStream {

    /**
     * Public and mutable, so the order can change between writes. If it is null, writeInt and
     * writeShort write nothing.
     */
    public ByteOrder order;

    public final int mode;

    public final OutputStream out;

    public EndianOutputStream(OutputStream out) {
        super(out);
        mode = 0;
        // Array writes go directly to this stream in a single call, not byte by byte.
        this.out = out;
        order = ByteOrder.BIG_ENDIAN;
    }

    public EndianOutputStream(OutputStream out, ByteOrder order) {
        super(out);
        mode = 1;
        this.out = out;
        this.order = order;
    }

    /**
     * Byte order does not matter here; OutputStream.write keeps only the low eight bits of i.
     */
    public void writeByte(int i) throws IOException {
        out.write(i);
    }

    public final void writeInt(int v) throws IOException {
        switch (mode) {
            case 0:
                // Example: v = 0x12345678 written little-endian gives 78 56 34 12; big-endian
                // gives 12 34 56 78.
                if (order == ByteOrder.LITTLE_ENDIAN) {
                    out.write(v & 0xff);
                    out.write((v >>> 8) & 0xff);
                    out.write((v >>> 16) & 0xff);
                    out.write((v >>> 24) & 0xff);
                } else if (order == ByteOrder.BIG_ENDIAN) {
                    out.write((v >>> 24) & 0xff);
                    out.write((v >>> 16) & 0xff);
                    out.write((v >>> 8) & 0xff);
                    out.write(v & 0xff);
                }
                break;
            default:
                if (order == ByteOrder.LITTLE_ENDIAN) {
                    out.write(v & 0xff);
                    out.write((v >>> 8) & 0xff);
                    out.write((v >>> 16) & 0xff);
                    out.write((v >>> 24) & 0xff);
                } else if (order == ByteOrder.BIG_ENDIAN) {
                    out.write((v >>> 24) & 0xff);
                    out.write((v >>> 16) & 0xff);
                    out.write((v >>> 8) & 0xff);
                    out.write(v & 0xff);
                }
                break;
        }
    }

    /**
     * Always writes two bytes for a supported order, low byte first for little-endian.
     */
    public final void writeShort(short s) throws IOException {
        switch (mode) {
            case 0:
                if (order == ByteOrder.LITTLE_ENDIAN) {
                    out.write(s & 0xff);
                    out.write((s >>> 8) & 0xff);
                } else if (order == ByteOrder.BIG_ENDIAN) {
                    // For a negative short the shift works on the sign-extended int, but the mask
                    // keeps the correct byte. For example s = -2 (0xFFFE) gives FF FE in
                    // big-endian.
                    out.write((s >>> 8) & 0xff);
                    out.write(s & 0xff);
                }
                break;
            default:
                if (order == ByteOrder.LITTLE_ENDIAN) {
                    out.write(s & 0xff);
                    out.write((s >>> 8) & 0xff);
                } else if (order == ByteOrder.BIG_ENDIAN) {
                    out.write((s >>> 8) & 0xff);
                    out.write(s & 0xff);
                }
                break;
        }
    }

    @Override
    public final void write(byte[] b) throws IOException {
        switch (mode) {
            case 0:
                out.write(b);
                break;
            default:
                out.write(b);
                break;
        }
    }

    @Override
    public final void write(byte[] b, int offset, int len) throws IOException {
        switch (mode) {
            case 0:
                out.write(b, offset, len);
                break;
            default:
                out.write(b, offset, len);
                break;
        }
    }
}
