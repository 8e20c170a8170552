/*
 * Cancellable task that reads data through a cache-backed stream and parses it into a
 * ParsedManifest. doWork wraps the data source in a forwarding source, opens a lazy stream over it
 * with the cache, and passes the upstream URI and the stream to the parser. The stream is closed
 * on every path. A null URI or a null parse result throws through the getClass checks.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public final class CachedFetchTask extends AbstractCancellableFuture {
  public final MediaDataSource dataSource;
  public final UriParser parser;
  public final g90 cache;

  public CachedFetchTask(
      MediaDataSource dataSource,
      UriParser parser,
      g90 cache) {
    this.dataSource = dataSource;
    this.parser = parser;
    this.cache = cache;
  }

  @Override
  public final Object doWork() throws IOException {
    UriParser parser = this.parser;
    ForwardingDataSource source = new ForwardingDataSource(this.dataSource);
    GenerationToken.counter.getAndIncrement();
    source.bytesRead = 0L;
    LazyOpenInputStream stream = new LazyOpenInputStream(source, this.cache);
    Object result;
    try {
      stream.open();
      Uri uri = source.upstream.getUri();
      uri.getClass();
      result = parser.parse(uri, stream);
    } finally {
      Constants.closeQuietly(stream);
    }
    result.getClass();
    return (ParsedManifest) result;
  }
}
