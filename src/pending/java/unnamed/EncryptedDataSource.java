/*
 * Decrypts an upstream DataSource on the fly with AES in CBC mode, using the key and IV given at
 * construction. open builds a fresh decrypting Cipher and wraps an upstream stream in a
 * CipherInputStream. It then opens that upstream stream, after which read pulls plaintext through
 * cipherStream until it reports end of input. close drops the stream and closes upstream. The URI,
 * response headers and transfer listeners all pass straight through to upstream.
 */
package unnamed;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedDataSource implements DataSource {

    public final DataSource upstream;
    public final byte[] key;
    public final byte[] iv;

    public CipherInputStream cipherStream;

    public EncryptedDataSource(DataSource upstream, byte[] key, byte[] iv) {
        this.upstream = upstream;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        Objects.requireNonNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public final long open(DataSpec dataSpec) throws InterruptedIOException, UnsupportedEncodingException, SourceException, ReadException {
        Cipher cipher;
        try {
            // A missing algorithm, or a bad key or IV, surfaces as a RuntimeException rather than
            // as a data-source error.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        // The upstream wrapper is opened here, after the cipher stream around it already exists.
        LazyOpenInputStream upstreamInputStream = new LazyOpenInputStream(upstream, dataSpec);
        cipherStream = new CipherInputStream(upstreamInputStream, cipher);
        upstreamInputStream.open();

        // -1 reports the decrypted length as unknown, since removing the padding makes it differ
        // from the upstream length.
        return -1;
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) {
        try {
            Objects.requireNonNull(cipherStream);
            int bytesRead = cipherStream.read(buffer, offset, readLength);
            // Any negative count from the cipher stream becomes -1, the end-of-input signal.
            if (bytesRead < 0) {
                return -1;
            }
            return bytesRead;
        } catch (Throwable thrown) {
            // Checked I/O errors escape undeclared through sneakyThrow. A read before open fails
            // the null check with a NullPointerException.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final void close() {
        // cipherStream doubles as the opened marker, so a repeated close, or a close without an
        // open, leaves upstream untouched.
        if (cipherStream != null) {
            cipherStream = null;
            upstream.close();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
