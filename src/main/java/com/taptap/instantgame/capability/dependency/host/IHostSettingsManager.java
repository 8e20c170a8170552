/*
 * Reads host settings by key as int, long or string, returning the caller's default otherwise.
 */
package com.taptap.instantgame.capability.dependency.host;

public interface IHostSettingsManager {
   int getIntFromSetting(String key, int defaultValue);

   long getLongFromSetting(String key, long defaultValue);

   String getStringFromSetting(String key, String defaultValue);
}
