package com.taptap.instantgame.capability.dependency.host;

/**
 * The host's key-value store. A scoped store keeps its own keys apart from the root store's.
 */
public interface IHostKeyValueStore {
   IHostKeyValueStore createScopedKV(String id, int mode);

   String[] allKeys();

   boolean getBoolean(String key, boolean defaultValue);

   float getFloat(String key, float defaultValue);

   int getInt(String key, int defaultValue);

   long getLong(String key, long defaultValue);

   String getString(String key, String defaultValue);

   void removeValueForKey(String key);

   void setBoolean(String key, boolean value);

   void setFloat(String key, float value);

   void setInt(String key, int value);

   void setLong(String key, long value);

   void setString(String key, String value);
}
