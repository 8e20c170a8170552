/*
 * Owns a RealConnectionPool built on the shared TaskQueue and can evict all of its idle
 * connections on demand.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class ConnectionPoolWrapper {

    public final RealConnectionPool pool;

    /**
     * i is passed as is to RealConnectionPool, together with the shared TaskQueue instance.
     */
    public ConnectionPoolWrapper(int i) {
        TimeUnit timeUnit = TimeUnit.MINUTES;
        Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        TaskQueue taskRunner = TaskQueue.INSTANCE;
        Intrinsics.checkNotNullParameter(taskRunner, "taskRunner");
        this.pool = new RealConnectionPool(taskRunner, i);
    }

    /** Removes and closes every pooled connection that carries no calls. */
    public final void closeIdleConnections() {
        RealConnectionPool pool = this.pool;
        Iterator iterator = pool.connections.iterator();
        while (iterator.hasNext()) {
            PoolConnection connection = (PoolConnection) iterator.next();
            Socket socket;
            // The calls check and the noNewExchanges flag are done under the connection's lock, so
            // no new call can attach between the check and the eviction.
            synchronized (connection) {
                if (connection.calls.isEmpty()) {
                    iterator.remove();
                    connection.noNewExchanges = true;
                    socket = connection.socket;
                } else {
                    socket = null;
                }
            }
            // The socket is closed after the lock is released, so a slow close does not block
            // threads waiting on the connection.
            if (socket != null) {
                IoUtils.closeQuietly(socket);
            }
        }
        // Once no connections remain, the pending cleanup tasks have nothing to do and are
        // cancelled.
        if (pool.connections.isEmpty()) {
            pool.cleanupQueue.cancelAll();
        }
    }
}
