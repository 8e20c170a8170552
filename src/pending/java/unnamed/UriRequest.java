/*
 * Holds one data request: its spec, total size and time in microseconds, plus read positions and
 * response headers that can change later.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public final class UriRequest {
    public final DataSpec dataSpec;
    public final long dataSize;
    public long currentPosition;
    public long startPosition;
    public Map responseHeaders;
    public final long timeUs;
    public Uri uri;

    public UriRequest(long dataSize, DataSpec dataSpec, long timeUs) {
        this.dataSize = dataSize;
        this.dataSpec = dataSpec;
        // uri starts as the spec's uri but may be replaced later. Headers start as the shared
        // empty map, and both positions start at 0.
        this.uri = dataSpec.uri;
        this.timeUs = timeUs;
        this.responseHeaders = CacheKeyMap.EMPTY;
    }
}
