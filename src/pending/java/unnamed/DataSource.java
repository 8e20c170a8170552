/*
 * Describes a readable source that is opened with a g90 and that exposes its URI, its transfer
 * listeners and its response headers.
 */
package unnamed;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public interface DataSource extends y80 {

    /**
     * Implementations without headers inherit this shared, immutable empty map.
     */
    default Map getResponseHeaders() {
        return Collections.EMPTY_MAP;
    }

    void addTransferListener(PlaybackCallback playbackCallback);

    void close();

    Uri getUri();

    long open(g90 dataSpec) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure;
}
