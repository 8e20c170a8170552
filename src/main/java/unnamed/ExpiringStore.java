/*
 * Key-to-value store that also records which keys were cleared. put stores a value and takes its
 * key off the removed list, while clear does the reverse. snapshot and getRemovedKeys return
 * read-only copies, and snapshot also copies byte arrays so callers cannot change stored bytes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ExpiringStore {
    public final HashMap entries = new HashMap();
    public final ArrayList removedKeys = new ArrayList();

    /**
     * The long is boxed to a Long and stored under the empty-string key.
     */
    public static void putWithEmptyKey(ExpiringStore store, long value) {
        store.put(value, "");
    }

    public final void put(Object value, String key) {
        // Dereferencing the value makes a null value throw NullPointerException before anything is
        // stored.
        value.getClass();
        this.entries.put(key, value);
        // ArrayList.remove(Object) removes only the first match, so a key cleared twice stays
        // listed once after one put.
        this.removedKeys.remove(key);
    }

    public final Map snapshot() {
        HashMap hashMap = new HashMap(this.entries);
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] bArr = (byte[]) value;
                // setValue changes only the copied map, leaving entries untouched.
                entry.setValue(Arrays.copyOf(bArr, bArr.length));
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }

    public final List getRemovedKeys() {
        return Collections.unmodifiableList(new ArrayList(this.removedKeys));
    }

    public final void clear(String str) {
        this.removedKeys.add(str);
        this.entries.remove(str);
    }

    public final void setVideoExpires(long value) {
        put(value, "nsh-video-expires");
    }
}
