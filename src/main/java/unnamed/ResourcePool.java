/*
 * Holds one of several unrelated value shapes in the same four fields, chosen by the constructor
 * used: a bounded deque pool with a callback, a name, path and token record, three Longs, an
 * Integer with a string and optional JSON, or a name with a list and bytes. Each getter casts a
 * field to the shape it expects, so it works only on instances from the matching constructor and
 * otherwise throws ClassCastException. In pool mode, push adds at the front and evicts from the
 * back under the lock, then closes the evicted entry outside it.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ResourcePool {
    /**
     * Preset instances that carry only a type value of 4, 2 or 1, with null Longs.
     */
    public static final ResourcePool LEVEL_LARGE = new ResourcePool(4, (Long) null, (Long) null, (Long) null);
    public static final ResourcePool LEVEL_MEDIUM = new ResourcePool(2, (Long) null, (Long) null, (Long) null);
    public static final ResourcePool LEVEL_SMALL = new ResourcePool(1, (Long) null, (Long) null, (Long) null);
    public final Object extra;
    public final Object lock;
    public final Serializable payload;
    public final int type;

    public ResourcePool(int capacity, MultiCallback multiCallback) {
        this.lock = new Object();
        this.type = capacity;
        // In pool mode the type holds the capacity.
        this.payload = new ArrayDeque(capacity);
        this.extra = multiCallback;
    }

    public static ResourcePool create(int i, String name, String path, String token) {
        return new ResourcePool(name, path, token, i);
    }

    public int getBufferSize() {
        int i = this.type;
        if (i != 1) {
            // Maps type 2 to 2048 and type 3 to 512; type 1 and any other value give 0.
            return i != 2 ? i != 3 ? 0 : 512 : 2048;
        }
        return 0;
    }

    public String getName() {
        return (String) this.payload;
    }

    public String getPath() {
        return (String) this.lock;
    }

    public int getType() {
        return this.type;
    }

    public String getToken() {
        return (String) this.extra;
    }

    public boolean hasPayload() {
        return this.type == 1 && ((JSONObject) this.extra) != null;
    }

    public boolean isComplete() {
        // False when any of the three strings is empty or the type is negative; create turns null
        // inputs into empty strings, so create(0, "a", "b", null) is not complete.
        return (((String) this.payload).isEmpty() || ((String) this.lock).isEmpty() || ((String) this.extra).isEmpty() || this.type < 0) ? false : true;
    }

    public boolean isPoolEmpty() {
        synchronized (this.lock) {
            return ((ArrayDeque) this.payload).isEmpty();
        }
    }

    public void push(Object entry) throws Exception {
        Object evicted;
        synchronized (this.lock) {
            ArrayDeque arrayDeque = (ArrayDeque) this.payload;
            // Evict the oldest entry once the pool is full
            if (arrayDeque.size() >= this.type) {
                evicted = takeLast();
            } else {
                evicted = null;
            }
            arrayDeque.addFirst(entry);
        }
        // The evicted entry is closed as an ImageProxy only when a callback was given, and outside
        // the lock.
        if (((MultiCallback) this.extra) != null && evicted != null) {
            ((androidx.camera.core.ImageProxy) evicted).close();
        }
    }

    public Object takeLast() {
        Object objRemoveLast;
        synchronized (this.lock) {
            // removeLast on an empty deque throws NoSuchElementException.
            objRemoveLast = ((ArrayDeque) this.payload).removeLast();
        }
        return objRemoveLast;
    }

    public ResourcePool(int i, String name, int type, ArrayList list, byte[] data) {
        this.payload = name;
        this.type = type;
        this.lock = list == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(list);
        this.extra = data;
    }

    public ResourcePool(int i, Long l, Long l2, Long l3) {
        this.type = i;
        this.payload = l;
        this.lock = l2;
        this.extra = l3;
    }

    public ResourcePool(int i, Integer num, String str, JSONObject jSONObject) {
        this.type = i;
        this.payload = num;
        this.lock = str;
        // The JSON is kept only for type 1, which is what hasPayload checks.
        this.extra = i == 1 ? jSONObject : null;
    }

    public ResourcePool(String name, String path, String token, int i) {
        this.payload = name == null ? "" : name;
        this.lock = path == null ? "" : path;
        this.extra = token == null ? "" : token;
        this.type = i;
    }
}
