/*
 * Loadable task that reads one DataSpec through a ForwardingDataSource and parses the stream into
 * result. Each instance takes the next id from GenerationToken.counter when constructed. open()
 * resets the byte count, opens a stream, reads the upstream URI, runs the parser, and closes the
 * stream even if parsing fails. close() does nothing.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public final class ParsingLoadTask implements Stoppable {
    public final ForwardingDataSource dataSource;
    public final DataSpec dataSpec;
    public final int dataType;
    public final long loadTaskId;
    public final ResultParser parser;
    /**
     * Volatile, so another thread sees the parsed value once open() has returned.
     */
    public volatile Object result;

    public ParsingLoadTask(DataSource dataSource, DataSpec dataSpec, int dataType, ResultParser parser) {
        this.dataSource = new ForwardingDataSource(dataSource);
        this.dataSpec = dataSpec;
        this.dataType = dataType;
        this.parser = parser;
        this.loadTaskId = GenerationToken.counter.getAndIncrement();
    }

    @Override
    public final void open() throws IOException {
        ForwardingDataSource forwardingDataSource = this.dataSource;
        // Resetting the count makes bytesRead cover only this load if the task is opened again.
        forwardingDataSource.bytesRead = 0;
        LazyOpenInputStream inputStream = new LazyOpenInputStream(forwardingDataSource, this.dataSpec);
        try {
            inputStream.open();
            Uri uri = this.dataSource.upstream.getUri();
            // getClass() fails fast with a NullPointerException when the source reports no URI,
            // before parsing starts.
            uri.getClass();
            this.result = this.parser.parse(uri, inputStream);
        } finally {
            // The finally block closes the stream when open or parse throws, and the IOException
            // still propagates to the caller.
            Constants.closeQuietly(inputStream);
        }
    }

    @Override
    public final void close() {
    }

    public ParsingLoadTask(LoadTaskParams params) {
        this.dataSource = new ForwardingDataSource((DataSource) params.dataSource);
        this.dataSpec = (DataSpec) params.dataSpec;
        // Tasks built from LoadTaskParams always use data type 4.
        this.dataType = 4;
        this.parser = (ResultParser) params.parser;
        this.loadTaskId = GenerationToken.counter.getAndIncrement();
    }
}
