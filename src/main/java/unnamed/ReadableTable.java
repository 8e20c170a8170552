/*
 * Plays two roles, depending on the constructor. The array constructor makes a row table: each row
 * takes ten ints and three longs, and its string is a UTF-8 slice of the byte array. The
 * no-argument constructor makes a reference-counted holder in which longData is the lock and
 * byteData holds a HandlerThread.
 */
package unnamed;

import android.os.HandlerThread;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("ALL")
public final class ReadableTable {
    public final Object longData;
    public Object intData;
    public Object byteData;
    public int refCount;

    public String readString(int index) {
        // Example: row 2 reads its string start from intData[24] and its length from intData[25].
        // A length of 0 or less returns an empty string without decoding.
        int offset = index * 10;
        byte[] data = (byte[]) this.byteData;
        int[] raw = (int[]) this.intData;
        int start = raw[offset + 4];
        int len = raw[offset + 5];
        return len <= 0 ? "" : new String(data, start, len, StandardCharsets.UTF_8);
    }

    public FrozenEvent readEntry(int index, String str) {
        int offset = index * 10;
        int offset2 = index * 3;
        return new FrozenEvent( ((int[]) this.intData)[offset + 1] != 0, ((long[]) this.longData)[offset2], readString(index), str, ((int[]) this.intData)[offset], ((long[]) this.longData)[offset2 + 1], null);
    }

    public ReadableTable(long[] lArr, int[] iArr, byte[] bArr, int i) {
        this.longData = lArr;
        this.intData = iArr;
        this.byteData = bArr;
        this.refCount = i;
    }

    public ReadableTable(int i, String str, String str2, String str3) {
        this.longData = str;
        this.intData = str2;
        this.byteData = str3;
        this.refCount = i;
    }

    public ReadableTable() {
        this.longData = new Object();
        this.intData = null;
        this.byteData = null;
        this.refCount = 0;
    }

    public void release() {
        synchronized (this.longData) {
            Checks.checkState(this.refCount > 0);
            this.refCount--;
            // When the count reaches zero, the thread is quit and both references are cleared, so
            // later reads see null.
            if (this.refCount == 0) {
                HandlerThread playbackThread = (HandlerThread) this.byteData;
                if (playbackThread != null) {
                    playbackThread.quit();
                    this.byteData = null;
                    this.intData = null;
                }
            }
        }
    }
}
