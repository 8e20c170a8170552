package com.taptap.instantgame.capability.openapis.achievement

import android.content.Context
import com.taptap.instantgame.capability.openapis.achievement.internal.TapAchievementInternal

/**
 * Texts the achievement data store keeps between sessions, each in the shared preferences file
 * that it names (one per user and game). Without a live activity nothing is read or written.
 */
class KVStore(private val achievementInternal: TapAchievementInternal) {

    fun getString(key: String, spName: String): String? =
        achievementInternal.currentActivity?.getSharedPreferences(spName, Context.MODE_PRIVATE)?.getString(key, null)

    fun putString(key: String, value: String, spName: String) {
        achievementInternal.currentActivity?.getSharedPreferences(spName, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
