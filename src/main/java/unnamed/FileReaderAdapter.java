/*
 * Adapts a KeyedFileReader to the one-method FileValueReader interface. It binds a fixed key and
 * uses mode to pick which of the parser's four lookups runs against the given file.
 */
package unnamed;

import java.io.File;

import org.json.JSONException;

public final class FileReaderAdapter implements com.tapsdk.tapad.internal.utils.FileValueReader {

    public final int mode;
    public final com.tapsdk.tapad.internal.utils.KeyedFileReader parser;
    public final String key;

    public FileReaderAdapter(com.tapsdk.tapad.internal.utils.KeyedFileReader parser, String key, int mode) {
        this.mode = mode;
        this.parser = parser;
        this.key = key;
    }

    @Override
    public final Object a(File file) throws JSONException {
        // Mode 0 calls c, 1 calls a and 2 calls d. Every other value, including negatives, calls
        // b. A JSONException from the parser propagates to the caller.
        switch (mode) {
            case 0:
                return parser.c(key, file);
            case 1:
                return parser.a(key, file);
            case 2:
                return parser.d(key, file);
            default:
                return parser.b(key, file);
        }
    }
}
