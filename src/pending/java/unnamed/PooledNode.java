/*
 * A node holding head and tail Segments plus a size, reused through a shared ObjectPool. obtain
 * does not clear a reused node's fields.
 */
package unnamed;

public final class PooledNode {

    public static final ObjectPool POOL = new ObjectPool(20);

    public Segment head;
    public Segment tail;
    public int size;

    public static PooledNode obtain() {
        PooledNode node = (PooledNode) POOL.acquire();
        return node != null ? node : new PooledNode();
    }
}
