/*
 * An OkHttp ResponseBody that reports the source, media type and length passed to its constructor,
 * computing nothing itself.
 */
package unnamed;

import okhttp3.MediaType;

public final class StaticResponseBody extends ResponseBody {
    public final long byteCount;
    public final BufferedSource bufferedSource;
    public final MediaType mediaType;

    public StaticResponseBody(BufferedSource bufferedSource, MediaType mediaType, long byteCount) {
        this.mediaType = mediaType;
        this.byteCount = byteCount;
        this.bufferedSource = bufferedSource;
    }

    @Override
    public final long contentLength() {
        // Reported as given; OkHttp treats -1 as an unknown length.
        return this.byteCount;
    }

    @Override
    public final MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public final BufferedSource source() {
        // Every call returns the same source object, so bytes consumed by one reader are gone for
        // the next.
        return this.bufferedSource;
    }
}
