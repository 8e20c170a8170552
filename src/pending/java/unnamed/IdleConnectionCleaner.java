/*
 * A queued task with two kinds. Kind 0 runs one cleanup pass over an IdleConnectionPool, evicting
 * at most one connection. Kind 1 invokes its action once and asks not to be rescheduled.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

public final
class IdleConnectionCleaner extends QueuedTask2 {
	public final int kind ;
	public final Object owner ;

	public IdleConnectionCleaner(IdleConnectionPool connectionPool, String s) {
		super(s, true);
		this.kind = 0;
		this.owner = connectionPool;
	}

	public IdleConnectionCleaner(String s, boolean cancelable, qx0 action) {
		super(s, cancelable);
		this.kind = 1;
		this.owner = action;
	}

	/** Returns the nanoseconds until the next run, or -1 when no further run is needed. */
	@Override
	public final long runOnce() {
		switch (this.kind) {
		case 0: {
			IdleConnectionPool connectionPool = (IdleConnectionPool) this.owner;
			final long now = System.nanoTime();
			// A connection idle since before this cutoff has been idle at least keepAliveNanos,
			// and keeping the smallest such idleSince picks the longest idle. With keep-alive 300
			// s at now 1000 s, idle since 650 s qualifies and 800 s does not.
			long evictIdleAt = now - connectionPool.keepAliveNanos + 1L;
			Iterator iterator = connectionPool.connections.iterator();
			Intrinsics.checkNotNullExpressionValue((Object)iterator, "iterator(...)");
			long earliestIdleAt = Long.MAX_VALUE;
			int idleCount = 0;
			int inUseCount = 0;
			PoolConnection connection = null;
			PoolConnection earliest = null;
			while (iterator.hasNext()) {
				final PoolConnection connection3 = (PoolConnection)iterator.next();
				Intrinsics.checkNotNull(connection3);
				synchronized (connection3) {
					if (connectionPool.countActiveCalls(connection3, now) > 0) {
						++inUseCount;
					}
					else {
						final long idleSince = connection3.idleSince;
						if (idleSince < evictIdleAt) {
							evictIdleAt = idleSince;
							connection = connection3;
						}
						++idleCount;
						if (idleSince < earliestIdleAt) {
							earliestIdleAt = idleSince;
							earliest = connection3;
						}
					}
				}
			}
			long result = -1L;
			if (connection == null) {
				// When none is past keep-alive, the oldest idle connection is still evicted if
				// idle connections exceed maxIdleConnections.
				if (idleCount > connectionPool.maxIdleConnections) {
					connection = earliest;
					evictIdleAt = earliestIdleAt;
				}
				else {
					evictIdleAt = -1L;
					connection = null;
				}
			}
			if (connection != null) {
				synchronized (connection) {
					result = 0L;
					// Rechecked under the connection's lock: if it gained calls or its idleSince
					// changed since the scan, nothing is evicted and 0 asks for an immediate
					// rescan.
					if (!connection.calls.isEmpty() || connection.idleSince != evictIdleAt) {
						return result;
					}
					connection.noNewUses = true;
					connectionPool.connections.remove(connection);
				}
				DurationConverter.closeQuietly(connection.socket);
				if (connectionPool.connections.isEmpty()) {
					connectionPool.cleanupQueue.cancelAll();
				}
			}
			else if (earliest != null) {
				// This waits until the oldest idle connection reaches keep-alive: idle since 800 s
				// gives 800 + 300 - 1000 = 100 s.
				result = earliestIdleAt + connectionPool.keepAliveNanos - now;
			}
			else if (inUseCount > 0) {
				result = connectionPool.keepAliveNanos;
			}
			return result;
		}
		default:
			((qx0)this.owner).invoke();
			return -1L;
		}
	}
}
