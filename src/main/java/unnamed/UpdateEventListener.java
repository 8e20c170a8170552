package unnamed;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Response;

/**
 * OkHttp events of the APK update client (ApkUpdater.httpClient): the connections a transfer uses
 * and the responses served from cache, counted in the TransferStats its requests carry as tag.
 */
public final class UpdateEventListener extends EventListener {
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        TransferStats stats = call.request().tag(TransferStats.class);
        if (stats != null) {
            synchronized (stats) {
                stats.connections.add(connection);
                stats.protocol = connection.protocol().toString();
            }
        }
    }

    @Override
    public void cacheHit(Call call, Response response) {
        TransferStats stats = call.request().tag(TransferStats.class);
        if (stats != null) {
            synchronized (stats) {
                stats.cacheHits++;
            }
        }
    }
}
