/*
 * Adapts an MMKV store to IHostKeyValueStore: getters decode with the caller's default, and
 * setters encode under the key, each after null-checking its arguments. createScopedKV opens a
 * separate store per id and wraps it in a new instance of this class.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.tencent.mmkv.MMKV;
import kotlin.jvm.internal.Intrinsics;

public final class MmkvKeyValueStore implements IHostKeyValueStore {
  public static final InstantGameAdProvider factory = new InstantGameAdProvider(27);
  public static volatile boolean initialized;
  public final MMKV mmkv;

    public MmkvKeyValueStore(MMKV mmkv) {
        this.mmkv = mmkv;
    }

    @Override
    public final String[] allKeys() {
         return mmkv.allKeys();
    }

    @Override
    public final IHostKeyValueStore createScopedKV(String id, int backend) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Backend 0 selects single-process mode (1) and any other value multi-process mode (2). The nsh-game- prefix
        // gives each id its own store, so the same id and backend reopen the same data.
        MMKV kv = MMKV.mmkvWithID("nsh-game-" + id, backend == 0 ? MMKV.SINGLE_PROCESS_MODE : MMKV.MULTI_PROCESS_MODE);
        return new MmkvKeyValueStore(kv);
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        // Each method that takes a key checks it first, so a null key throws before MMKV is
        // called.
        Intrinsics.checkNotNullParameter(key, "key");
        return mmkv.decodeBool(key, defaultValue);
    }

    @Override
    public final float getFloat(String key, float defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return mmkv.decodeFloat(key, defaultValue);
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return mmkv.decodeInt(key, defaultValue);
    }

    @Override
    public final long getLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return mmkv.decodeLong(key, defaultValue);
    }

    @Override
    public final String getString(String key, String defaultValue) {
        String stringValue;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        // A null from decodeString is replaced by the default, which is itself checked non-null,
        // so this method never returns null.
        String rawString = mmkv.decodeString(key, defaultValue);
        if (rawString == null) {
            stringValue = defaultValue;
        } else {
            stringValue = rawString;
        }
        return stringValue ;
    }

    @Override
    public final void removeValueForKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        mmkv.removeValueForKey(key);
    }

    @Override
    public final void setBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // encode is overloaded, so the parameter's static type picks how the value is stored.
        mmkv.encode(key, value);
    }

    @Override
    public final void setFloat(String key, float value) {
        Intrinsics.checkNotNullParameter(key, "key");
        mmkv.encode(key, value);
    }

    @Override
    public final void setInt(String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        mmkv.encode(key, value);
    }

    @Override
    public final void setLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        mmkv.encode(key, value);
    }

    @Override
    public final void setString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        mmkv.encode(key, value);
    }

}
