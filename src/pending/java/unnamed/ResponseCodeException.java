/*
 * Exception carrying a response code, with the IO cause and code 2004 passed up. For example, 503
 * gives the message Response code: 503, and responseCode keeps 503.
 */
package unnamed;

import java.util.Map;

public final class ResponseCodeException extends ApiException {
    public final int responseCode;

    public ResponseCodeException(int i, CodedIOException codedIOException, Map map) {
        super("Response code: " + i, codedIOException, 2004);
        this.responseCode = i;
    }
}
