package unnamed;

import com.tapsdk.ionia.internal.IoniaRuntime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The Ionia runtime (IoniaRuntime, in libnsh) as the app's request signer: the packets it takes and
 * gives (big-endian int32 values; byte arrays and UTF-8 strings as an int32 length and the bytes).
 * Callers encrypt under its lock (IoniaCall).
 */
public final class NativeSigner implements SigningConfig {
    private boolean ready;

    /**
     * Loads the runtime's library once (IoniaRuntime's class init); where it cannot load this throws a
     * LinkageError, which the caller reports as encryption unavailable. No key is handed to the
     * runtime (nativeInit): the first commit holds none.
     */
    public void ensureReady() {
        if (!ready) {
            try {
                Class.forName(IoniaRuntime.class.getName(), true, IoniaRuntime.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ready = true;
        }
    }

    public static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeString(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** A packet the runtime gave; none (a refused request) is invalid. */
    public static PacketReader parsePacket(byte[] packet) throws IOException {
        if (packet == null) {
            throw new IOException("invalid ionia packet");
        }
        return new PacketReader(ByteBuffer.wrap(packet));
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    /**
     * The answer to an encrypted request, an envelope sealed for that request (packet). Opening it is
     * the runtime's, with its keys, and the first commit names no command for it: the answer is
     * reported unavailable.
     */
    public byte[] decrypt(byte[] envelope, IoniaPacket packet) throws IOException {
        throw new IOException("ionia response envelope cannot be opened");
    }
}
