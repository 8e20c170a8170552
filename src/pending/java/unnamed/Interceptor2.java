/*
 * Contract for one step that takes a SessionRegistry, returns a CodecWrapper, and may fail with
 * IOException.
 */
package unnamed;

import java.io.IOException;

public interface Interceptor2 {
    CodecWrapper intercept(SessionRegistry sessionRegistry) throws IOException;
}
