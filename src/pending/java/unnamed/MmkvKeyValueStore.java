package unnamed;

import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.tencent.mmkv.MMKV;

public final class MmkvKeyValueStore implements IHostKeyValueStore {
  public static final InstantGameAdProvider factory = new InstantGameAdProvider(27);
  public static volatile boolean initialized;
  public final MMKV mmkv;

    /**
     * Every call goes to this MMKV instance. Scoped stores wrap their own instance.
     */
    public MmkvKeyValueStore(MMKV mmkv) {
        this.mmkv = mmkv;
    }

    @Override
    public final String[] allKeys() {
         return mmkv.b();
    }

    @Override
    public final IHostKeyValueStore createScopedKV(String id, int backend) {
        CommonUtils2.checkParameterNotNull(id, "id");
        // Backend 0 selects MMKV mode 1 and any other value selects mode 2. The nsh-game- prefix
        // gives each id its own store, so the same id and backend reopen the same data.
        MMKV kv = MMKV.q((int)(backend == 0 ? 1 : 2), "nsh-game-" + id);
        return new MmkvKeyValueStore(kv);
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        CommonUtils2.checkParameterNotNull(key, "key");
        return mmkv.d(key, defaultValue);
    }

    @Override
    public final float getFloat(String key, float defaultValue) {
        CommonUtils2.checkParameterNotNull(key, "key");
        return mmkv.e(key, defaultValue);
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        CommonUtils2.checkParameterNotNull(key, "key");
        return mmkv.f(defaultValue, key);
    }

    @Override
    public final long getLong(String key, long defaultValue) {
        CommonUtils2.checkParameterNotNull(key, "key");
        return mmkv.g(defaultValue, key);
    }

    @Override
    public final String getString(String key, String defaultValue) {
        String stringValue;
        CommonUtils2.checkParameterNotNull(key, "key");
        CommonUtils2.checkParameterNotNull(defaultValue, "defaultValue");
        String rawString = mmkv.h(key, defaultValue);
        // Falls back to defaultValue when the store returns null, so the result is never null.
        // Both key and defaultValue must be non-null.
        if (rawString == null) {
            stringValue = defaultValue;
        } else {
            stringValue = rawString;
        }
        return stringValue ;
    }

    @Override
    public final void removeValueForKey(String key) {
        CommonUtils2.checkParameterNotNull(key, "key");
        mmkv.s(key);
    }

    @Override
    public final void setBoolean(String key, boolean value) {
        CommonUtils2.checkParameterNotNull(key, "key");
        mmkv.o(key, value);
    }

    @Override
    public final void setFloat(String key, float value) {
        CommonUtils2.checkParameterNotNull(key, "key");
        mmkv.m(key, value);
    }

    @Override
    public final void setInt(String key, int value) {
        CommonUtils2.checkParameterNotNull(key, "key");
        mmkv.i(value, key);
    }

    @Override
    public final void setLong(String key, long value) {
        CommonUtils2.checkParameterNotNull(key, "key");
        mmkv.j(value, key);
    }

    @Override
    public final void setString(String key, String value) {
        CommonUtils2.checkParameterNotNull(key, "key");
        // Null values are rejected; use removeValueForKey to delete an entry.
        CommonUtils2.checkParameterNotNull(value, "value");
        mmkv.n(key, value);
    }

}
