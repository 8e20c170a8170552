/*
 * Works in one of two modes set by the constructor. Built on a file stream, it scans bytes through
 * a 16 KiB buffer and checks JSON pieces: whitespace, literals, digit runs, and strings with
 * escapes and UTF-8 sequences. There, token is a one-value pushback (-2 means empty) that readers
 * take before the buffer, and fillBuffer refills when pos reaches limit. Built from integers,
 * input becomes a text prefix, and generateNewId2 writes ids into buffer while token holds the
 * last number. Since buffer and input are cast to the type their mode stores, calls must match the
 * mode.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Either generates prefixed ids (integer constructors) or validates JSON read from a file stream.
 */
public final class JsonStreamReader {
    public Serializable buffer;
    public final Object input;
    public int limit;
    public int pos;
    public int token;

    public JsonStreamReader(FileInputStream input) {
		this.token = -2;
        this.buffer = new byte[16384];
        this.input = input;
    }

    public JsonStreamReader(int pos, int limit) {
        this(Integer.MIN_VALUE, pos, limit);
    }

    /**
     * A start of Integer.MIN_VALUE gives no prefix; any other start gives the start followed by a
     * slash. token at Integer.MIN_VALUE marks that no id exists yet.
     */
    public JsonStreamReader(int start, int pos, int limit) {
        this.input = start != Integer.MIN_VALUE ? start + "/" : "";
        this.pos = pos;
        this.limit = limit;
        this.token = Integer.MIN_VALUE;
        this.buffer = "";
    }

    /**
     * Stops at the first mismatch, which stays consumed. At end of input the byte is -1, which
     * never equals a char.
     */
    public boolean matchLiteral(String literal) throws IOException {
        for (int i = 0; i < literal.length(); i++) {
            if (readByte() != literal.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first call uses pos as the number, and each later call adds limit. Example: new
     * JsonStreamReader(5, 10, 3) yields 5/10, then 5/13, then 5/16.
     */
    public void generateNewId2() {
        int token = this.token;
        int newToken = token == Integer.MIN_VALUE ? this.pos : token + this.limit;
        this.token = newToken;
        this.buffer = ((String)this.input) + newToken;
    }

    public void checkIdGenerated() {
        if (this.token == Integer.MIN_VALUE) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }

    /**
     * Returns the next byte that is not a space, tab, carriage return or line feed, or -1 at end.
     * A pushed-back value comes first: a negative one means end, and pushed-back whitespace falls
     * through to the buffer scan.
     */
    public int nextNonWhitespace() throws IOException {
        int c;
        int token = this.token;
        if (token != -2) {
            this.token = -2;
            if (token < 0) return -1;
            if (token != 32 && token != 9 && token != 13 && token != 10) {
                return token;
            }
        }
        byte[] bytes = (byte[]) this.buffer;
        do {
            int i = this.pos;
            int limit = this.limit;
            while (i < limit) {
                int b = bytes[i++] & 0xff;
                if (b == 32 || b == 9 || b == 13 || b == 10) {
                    continue;
                }
                this.pos = i;
                return b;
            }
            this.pos = i;
            c = fillBuffer() ? 1 : 0;
        } while (c != 0);
        return -1;
    }

    /**
     * Buffered bytes come back as 0 to 255, or -1 once the stream is exhausted. The mask keeps
     * bytes above 127 from turning negative.
     */
    public int readByte() throws IOException {
        int val;
        byte[] arr = (byte[]) this.buffer;
        int tok = this.token;
        if (tok != -2) {
            this.token = -2;
            return tok;
        }
        int p = this.pos;
        if (p < this.limit) {
            this.pos = p + 1;
            val = arr[p];
        } else {
            if (!fillBuffer()) return -1;
            val = arr[this.pos++];
        }
        return val & 0xff;
    }

    /**
     * Refills the whole buffer from index 0. A read of 0 or -1 sets limit to 0 and reports end.
     */
    public boolean fillBuffer() throws IOException {
        this.pos = 0;
        InputStream in = (FileInputStream) this.input;
        byte[] buf = (byte[]) this.buffer;
        int n = in.read(buf, 0, buf.length);
        if (n > 0) {
            this.limit = n;
            return true;
        }
        this.limit = 0;
        return false;
    }

    /**
     * Skips a run of ASCII digits and returns the first byte after it, which is consumed, or -1 at
     * end. While a pushback is pending, each step goes through readByte.
     */
    public int readDigits() throws IOException {
        byte[] arr = (byte[]) this.buffer;
        while (true) {
            if (this.token != -2) {
                int c = readByte();
                if (c < 48 || c > 57) {
                    return c;
                }
            } else {
                int i = this.pos;
                int limit = this.limit;
                while (i < limit) {
                    int b = arr[i++] & 0xff;
                    if (b >= 48 && b <= 57) {
                        continue;
                    } else {
                        this.pos = i;
                        return b;
                    }
                }
                this.pos = i;
                if (!fillBuffer()) return -1;
            }
        }
    }

    /**
     * Checks the byte after a backslash. It accepts the quote, backslash, slash, b, f, n, r or t
     * escapes, or u followed by exactly four hex digits in either case.
     */
    public boolean readEscape() throws IOException {
        int esc = readByte();
        if (esc == 34 || esc == 92 || esc == 47 || esc == 98
                || esc == 102 || esc == 110 || esc == 114 || esc == 116) {
            return true;
        }
        if (esc == 117) {
            for (int i = 0; i < 4; i++) {
                int h = readByte();
                if ((h < 48 || h > 57) && (h < 97 || h > 102) && (h < 65 || h > 70)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks a string body whose opening quote is already read, up to and including the closing
     * quote. Bytes below 32 fail, backslashes go to readEscape, and bytes of 128 or more go to
     * readUtf8Continuation. End of input returns false.
     */
    public boolean readString() throws IOException {
        byte[] arr = (byte[]) this.buffer;
        while (true) {
            if (this.token != -2) {
                int c = readByte();
                if (c < 32) {
                    return false;
                }
                if (c == 34) {
                    return true;
                }
                if (c == 92) {
                    if (!readEscape()) return false;
                } else if (c >= 128) {
                    if (!readUtf8Continuation(c)) return false;
                }
            } else {
                int i = this.pos;
                int limit = this.limit;
                while (i < limit) {
                    int b = arr[i++] & 0xff;
                    if (b < 128) {
                        if (b == 34) {
                            this.pos = i;
                            return true;
                        }
                        if (b == 92) {
                            this.pos = i;
                            if (!readEscape()) return false;
                            // The helpers read through readByte and may refill the buffer, so the
                            // scan reloads pos and limit after them.
                            i = this.pos;
                            limit = this.limit;
                        } else if (b < 32) {
                            this.pos = i;
                            return false;
                        }
                    } else {
                        this.pos = i;
                        if (!readUtf8Continuation(b)) return false;
                        i = this.pos;
                        limit = this.limit;
                    }
                }
                this.pos = i;
                if (!fillBuffer()) return false;
            }
        }
    }

    /**
     * Takes a lead byte already read and checks its continuation bytes. Lead bytes below 194 or
     * above 244 fail. 224 and 240 raise the second byte's floor to reject overlong forms, 237 caps
     * it at 159 to reject surrogates, and 244 caps it at 143 to stay at or below U+10FFFF.
     */
    public boolean readUtf8Continuation(int c) throws IOException {
        int c2;
        int c3;
        int c4;
        if (c >= 194 && c <= 223) {
            c2 = readByte();
            return c2 >= 128 && c2 <= 191;
        }
        if (c == 224) {
            c2 = readByte();
            c3 = readByte();
            return c2 >= 160 && c2 <= 191
                    && c3 >= 128 && c3 <= 191;
        }
        if ((c >= 225 && c <= 236) || (c >= 238 && c <= 239)) {
            c2 = readByte();
            c3 = readByte();
            return c2 >= 128 && c2 <= 191
                    && c3 >= 128 && c3 <= 191;
        }
        if (c == 237) {
            c2 = readByte();
            c3 = readByte();
            return c2 >= 128 && c2 <= 159
                    && c3 >= 128 && c3 <= 191;
        }
        if (c == 240) {
            c2 = readByte();
            c3 = readByte();
            c4 = readByte();
            return c2 >= 144 && c2 <= 191
                    && c3 >= 128 && c3 <= 191
                    && c4 >= 128 && c4 <= 191;
        }
        if (c >= 241 && c <= 243) {
            c2 = readByte();
            c3 = readByte();
            c4 = readByte();
            return c2 >= 128 && c2 <= 191
                    && c3 >= 128 && c3 <= 191
                    && c4 >= 128 && c4 <= 191;
        }
        if (c == 244) {
            c2 = readByte();
            c3 = readByte();
            c4 = readByte();
            return c2 >= 128 && c2 <= 143
                    && c3 >= 128 && c3 <= 191
                    && c4 >= 128 && c4 <= 191;
        }
        return false;
    }
}
