/*
 * Creates a new ClientDataSource on each call from the HTTP client and the current url. All the
 * sources share one BufferPool.
 */
package unnamed;

public final class DataSourceFactory2 implements DataSourceFactory {
    public final BufferPool bufferPool;
    public final HttpCallFactory transferListener;
    /**
     * Read on each createDataSource call, so a change affects only sources created afterwards.
     */
    public String url;

    public DataSourceFactory2(HttpClient client) {
        this.transferListener = client;
        this.bufferPool = new BufferPool(18);
    }

    @Override
    public final DataSource createDataSource() {
        return new ClientDataSource(this.transferListener, this.url, this.bufferPool);
    }
}
