package unnamed;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * A buffered output stream holding an encoder for the given charset
 * (UTF-8 when none is given).
 */
public final class EncodingOutputStream extends BufferedOutputStream {

    public final CharsetEncoder encoder;

    public EncodingOutputStream(final OutputStream outputStream,
                                final String charset) {
        // Buffers 8192 bytes before writing through.
        super(outputStream, 8192);
        // A null or empty name means UTF-8. An unknown name throws.
        this.encoder = Charset.forName(
                charset != null && charset.length() > 0 ? charset : "UTF-8"
        ).newEncoder();
    }
}
