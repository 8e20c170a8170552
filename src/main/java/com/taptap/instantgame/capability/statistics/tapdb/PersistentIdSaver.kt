/*
 * Builds a saver that writes the value under the given key synchronously and returns whether the
 * commit succeeded.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.content.SharedPreferences

internal fun persistentIdSaver(preferences: SharedPreferences, key: String): (String) -> Boolean =
    { value -> preferences.edit().putString(key, value).commit() }
