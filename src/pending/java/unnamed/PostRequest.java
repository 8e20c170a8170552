/*
 * Sends a POST over HttpURLConnection and reads the reply. getConnection creates the connection
 * lazily, and every later call reuses it. writeBody opens one EncodingOutputStream on first use,
 * encoding with the charset named in the request's Content-Type header. Each response reader first
 * closes that stream, so the body is complete before the status, message or content is fetched.
 * IOExceptions are rethrown as the unchecked RequestException. The HTTPS socket factory is static
 * and built once for all instances.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;


public final class PostRequest {
    /**
     * -1 means no body has been written yet. The first non-null writeBody resets it to 0 before
     * adding, so writing 10 and then 5 bytes leaves 15.
     */
    public long bytesWritten = -1;
    public HttpURLConnection connection = null;
    public final String method;
    public EncodingOutputStream output;
    public final URL url;
    public static HostVerifier hostnameVerifier = null;
    public static SSLSocketFactory sslSocketFactory = null;

    /**
     * The method is fixed to POST, and a malformed URL fails right here as RequestException.
     */
    public PostRequest(CharSequence charSequence) {
        try {
            this.url = new URL(charSequence.toString());
            this.method = "POST";
        } catch (MalformedURLException e) {
            throw new RequestException(e);
        }
    }

    /**
     * Returns the charset parameter of a Content-Type value, or null; 59 is ';' and 61 is '='. For
     * "text/html; charset=\"utf-8\"", the name trims to charset and the value is quoted and longer
     * than 2 characters, so utf-8 is returned. An empty value moves on to the next parameter.
     */
    public static String parseCharset(String str) {
        if (str != null && str.length() != 0) {
            int length = str.length();
            int start = str.indexOf(59) + 1;
            // No ';' at all (indexOf gives -1, so start is 0), or a ';' as the last character,
            // means there are no parameters to scan.
            if (start != 0 && start != length) {
                int end = str.indexOf(59, start);
                if (end == -1) {
                    end = length;
                }
                while (start < end) {
                    int equalsIndex = str.indexOf(61, start);
                    if (equalsIndex != -1 && equalsIndex < end && "charset".equals(str.substring(start, equalsIndex).trim())) {
                        String value = str.substring(equalsIndex + 1, end).trim();
                        int valueLength = value.length();
                        if (valueLength != 0) {
                            if (valueLength > 2) {
                                char first = value.charAt(0);
                                char last = value.charAt(valueLength - 1);
                                if ('\"' == first && '\"' == last) {
                                    return value.substring(1, valueLength - 1);
                                }
                            }
                            return value;
                        }
                    }
                    // Once end has reached the string's length, start passes it and the loop ends.
                    start = end + 1;
                    end = str.indexOf(59, start);
                    if (end == -1) {
                        end = length;
                    }
                }
            }
        }
        return null;
    }

    public final void configureSsl() {
        HttpURLConnection connection = getConnection();
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
            if (sslSocketFactory == null) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key and trust managers make the context use the platform defaults.
                    sslContext.init(null, null, new SecureRandom());
                    sslSocketFactory = sslContext.getSocketFactory();
                } catch (GeneralSecurityException e) {
                    IOException iOException = new IOException("Security exception configuring SSL context");
                    iOException.initCause(e);
                    throw new RequestException(iOException);
                }
            }
            // Built only when the static field is still null, so later HTTPS requests reuse this
            // factory.
            httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
        }
        HttpURLConnection connection2 = getConnection();
        if (connection2 instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection2 = (HttpsURLConnection) connection2;
            // Sets the platform's default hostname verifier on each HTTPS connection.
            httpsURLConnection2.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
    }

    /**
     * A failed close is ignored, and the stream is dropped either way so a later call does not try
     * to close it again.
     */
    private void flushOutStreamIfNeeded() throws IOException {
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {
            }
            this.output = null;
        }
    }

    /**
     * Opens the body stream only on the first call. setDoOutput must come before getOutputStream,
     * which HttpURLConnection otherwise refuses. The charset is null when the request's
     * Content-Type names none.
     */
    public final void openOutput() throws IOException {
        if (this.output != null) {
            return;
        }
        getConnection().setDoOutput(true);
        String charset = parseCharset(getConnection().getRequestProperty("Content-Type"));
        this.output = new EncodingOutputStream(getConnection().getOutputStream(), charset);
    }

    public final HttpURLConnection getConnection() {
        if (this.connection == null) {
            HttpURLConnection httpURLConnection;
            try {
                // openConnection only creates the object; nothing is sent until the body or the
                // response is requested.
                httpURLConnection = (HttpURLConnection) this.url.openConnection();
                httpURLConnection.setRequestMethod(this.method);
            } catch (IOException e) {
                throw new RequestException(e);
            }
            this.connection = httpURLConnection;
        }
        return this.connection;
    }

    /**
     * Statuses below 400 read the normal stream, and others prefer the error stream. If there is
     * no error stream and getInputStream also fails, a missing or non-positive Content-Length
     * gives an empty stream instead of an exception. A body-less 404 therefore reads as empty
     * text.
     */
    public final BufferedInputStream getResponseStream() {
        InputStream inputStream;
        if (getResponseCode2() < 400) {
            try {
                inputStream = getConnection().getInputStream();
            } catch (IOException e) {
                throw new RequestException(e);
            }
        } else {
            inputStream = getConnection().getErrorStream();
            if (inputStream == null) {
                try {
                    inputStream = getConnection().getInputStream();
                } catch (IOException e2) {
                    try {
                        flushOutStreamIfNeeded();
                    } catch (IOException e3) {
                        throw new RequestException(e3);
                    }
                    if (getConnection().getHeaderFieldInt("Content-Length", -1) <= 0) {
                        inputStream = new ByteArrayInputStream(new byte[0]);
                    } else {
                        throw new RequestException(e2);
                    }
                }
            }
        }
        return new BufferedInputStream(inputStream, 8192);
    }

    public final int getResponseCode2() {
        try {
            // Closing the body stream first completes the request before the status line is read.
            flushOutStreamIfNeeded();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new RequestException(e);
        }
    }

    public final String getResponseMessage2() {
        try {
            flushOutStreamIfNeeded();
            return getConnection().getResponseMessage();
        } catch (IOException e) {
            throw new RequestException(e);
        }
    }

    public final String readResponseText() {
        try {
            flushOutStreamIfNeeded();
            // A Content-Type without a charset, such as "application/json", gives null here and
            // falls back to UTF-8 when decoding.
            String charset = parseCharset(getConnection().getHeaderField("Content-Type"));
            flushOutStreamIfNeeded();
            int headerFieldInt = getConnection().getHeaderFieldInt("Content-Length", -1);
            // A positive Content-Length presizes the buffer; the -1 default for an absent header
            // leaves it at the normal size.
            ByteArrayOutputStream byteArrayOutputStream = headerFieldInt > 0 ? new ByteArrayOutputStream(headerFieldInt) : new ByteArrayOutputStream();
            try {
                BufferedInputStream responseStream = getResponseStream();
                new StreamCopyOperation(this, responseStream, responseStream, byteArrayOutputStream).call();
                return byteArrayOutputStream.toString((charset == null || charset.length() <= 0) ? "UTF-8" : charset);
            } catch (IOException e) {
                throw new RequestException(e);
            }
        } catch (IOException e2) {
            throw new RequestException(e2);
        }
    }

    public final void writeBody(byte[] body) {
        // A null body is ignored entirely and leaves bytesWritten unchanged.
        if (body != null) {
            int length = body.length;
            if (this.bytesWritten == -1) {
                this.bytesWritten = 0L;
            }
            this.bytesWritten += length;
        }
        if (body == null) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body);
        try {
            // The bytes are handed to StreamCopyOperation together with the shared output stream,
            // so successive calls write into the same request body.
            openOutput();
            new StreamCopyOperation(this, byteArrayInputStream, byteArrayInputStream, this.output).call();
        } catch (IOException e) {
            throw new RequestException(e);
        }
    }

    @Override
    public final String toString() {
        // Produces the method, a space and the URL, and creates the connection object if none
        // exists yet, so it can throw RequestException.
        return getConnection().getRequestMethod() + ' ' + getConnection().getURL();
    }
}
