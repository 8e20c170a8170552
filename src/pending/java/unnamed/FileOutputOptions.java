/*
 * Holds a file plus size and duration limits as a value object, with equality, hashing and a
 * descriptive string all built from those three fields.
 */
package unnamed;

import java.io.File;

public final class FileOutputOptions {
    public final long fileSizeLimit;
    public final long durationLimitMillis;
    public final File file;

    public FileOutputOptions(File file, long fileSizeLimit, long durationLimitMillis) {
        this.fileSizeLimit = fileSizeLimit;
        this.durationLimitMillis = durationLimitMillis;
        this.file = file;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof FileOutputOptions) {
            FileOutputOptions that = (FileOutputOptions) other;
            return this.fileSizeLimit == that.fileSizeLimit
                    && this.durationLimitMillis == that.durationLimitMillis
                    && this.file.equals(that.file);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long a = this.fileSizeLimit;
        // Each long is folded to an int by xoring its high and low halves, as Long.hashCode does,
        // and is then mixed in with fixed multiplier and xor constants.
        int h = (int) (a ^ a >>> 32) ^ 0xF4243;
        long b = this.durationLimitMillis;
        h = (h * 1000003 ^ (int) (b >>> 32 ^ b)) * -721379959 ^ this.file.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        // location=null is a fixed literal in the text and does not come from any field.
        return "FileOutputOptionsInternal{fileSizeLimit="
                + this.fileSizeLimit
                + ", durationLimitMillis="
                + this.durationLimitMillis
                + ", location=null, file="
                + this.file
                + "}";
    }
}
