/*
 * Keeps locally stored achievement increment and unlock records in a key-value store, with one
 * store per user hash and game id. Each key holds a JSON object in text form whose entries are
 * keyed by session id. Save and remove methods read that whole object, change one session's entry,
 * and write the full text back. The four mutators are synchronized on the instance so that
 * overlapping read-modify-write cycles don't drop each other's entries, while the two getters are
 * not synchronized. Every method does nothing, or returns null, when the game id is empty or the
 * text "null".
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

import com.taptap.instantgame.capability.dependency.utils.AccountUtil
import com.taptap.instantgame.capability.openapis.achievement.KVStore
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONObject

/**
 * 成就 SP 数据缓存管理
 */
internal class AchievementDataStore(achievementInternal: TapAchievementInternal) {
    private val kvStore: KVStore by lazy { KVStore(achievementInternal) }
    /**
     * Resolved once on first use from the current activity, so the store name stays fixed for this
     * instance even if the account changes later.
     */
    private val userIdMd5: String by lazy { AccountUtil.INSTANCE.getUserIdMd5(achievementInternal.currentActivity) }
    private val instantGameId: String by lazy { achievementInternal.instantGameId }

    fun getLocalIncrementData(): JSONObject? {
        // The text "null" counts as an empty id here, so no store is ever named with it.
        if (instantGameId.isEmpty() || instantGameId == "null") {
            TapLogger.loge(TAG, "getLocalIncrementData instantGameId is null or empty")
            return null
        }
        val spName = getSPName(userIdMd5, instantGameId)
        val jsonStr = kvStore.getString(SP_KEY_INCREMENT, spName)
        // Returns null when the key has never been written; org.json throws JSONException if the
        // stored text is malformed.
        return jsonStr?.let { JSONObject(jsonStr) }
    }

    fun getLocalUnlockData(): JSONObject? {
        if (instantGameId.isEmpty() || instantGameId == "null") {
            TapLogger.loge(TAG, "getLocalUnlockData instantGameId is null or empty")
            return null
        }
        val spName = getSPName(userIdMd5, instantGameId)
        val jsonStr = kvStore.getString(SP_KEY_UNLOCK, spName)
        return jsonStr?.let { JSONObject(jsonStr) }
    }

    @Synchronized
    fun removeIncrementData(sessionId: String) {
        if (instantGameId.isEmpty() || instantGameId == "null") {
            TapLogger.loge(TAG, "removeIncrementData instantGameId is null or empty")
            return
        }
        val spName = getSPName(userIdMd5, instantGameId)
        val dataList = kvStore.getString(SP_KEY_INCREMENT, spName)
        // When nothing is stored yet there is nothing to remove and nothing is written.
        if (dataList != null) {
            val jsonObj = JSONObject(dataList)
            // Removing a session id that is absent leaves the object unchanged, but it is still
            // rewritten.
            jsonObj.remove(sessionId)
            kvStore.putString(SP_KEY_INCREMENT, jsonObj.toString(), spName)
        }
    }

    @Synchronized
    fun removeUnlockData(sessionId: String) {
        if (instantGameId.isEmpty() || instantGameId == "null") {
            TapLogger.loge(TAG, "removeUnlockData instantGameId is null or empty")
            return
        }
        val spName = getSPName(userIdMd5, instantGameId)
        val dataList = kvStore.getString(SP_KEY_UNLOCK, spName)
        if (dataList != null) {
            val jsonObj = JSONObject(dataList)
            jsonObj.remove(sessionId)
            kvStore.putString(SP_KEY_UNLOCK, jsonObj.toString(), spName)
        }
    }

    @Synchronized
    fun saveIncrementData(achievementId: String, steps: Int, sessionId: String) {
        if (instantGameId.isEmpty() || instantGameId == "null") {
            TapLogger.loge(TAG, "saveIncrementData instantGameId is null or empty")
            return
        }
        val spName = getSPName(userIdMd5, instantGameId)
        TapLogger.logi(TAG, "saveIncrementData spName = $spName")
        val dataList = kvStore.getString(SP_KEY_INCREMENT, spName)
        // The first save for this user and game starts from an empty object.
        val jsonObj = if (dataList != null) {
            JSONObject(dataList)
        } else {
            JSONObject()
        }
        val timestamp = System.currentTimeMillis()
        // achievementType is not set and keeps its default of -1.
        val localData = AchievementLocalData(achievementId, steps = steps, timestamp = timestamp, sessionId = sessionId)
        val localDataJson = try {
            TapJson.json.toJson(localData)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        // A second save with the same session id replaces the earlier entry. If serialization
        // failed, a placeholder text is stored so that the session still appears.
        jsonObj.put(sessionId, localDataJson ?: "json convert error")
        kvStore.putString(SP_KEY_INCREMENT, jsonObj.toString(), spName)
    }

    @Synchronized
    fun saveUnlockData(achievementId: String, sessionId: String) {
        if (instantGameId.isEmpty() || instantGameId == "null") {
            TapLogger.loge(TAG, "saveUnlockData instantGameId is null or empty")
            return
        }
        val spName = getSPName(userIdMd5, instantGameId)
        TapLogger.logi(TAG, "saveUnlockData spName: $spName")
        val dataList = kvStore.getString(SP_KEY_UNLOCK, spName)
        val jsonObj = if (dataList != null) {
            JSONObject(dataList)
        } else {
            JSONObject()
        }
        val timestamp = System.currentTimeMillis()
        // Unlock records leave steps at its default of -1, which tells them apart from increment
        // records.
        val localData = AchievementLocalData(achievementId, timestamp = timestamp, sessionId = sessionId)
        val localDataJson = try {
            TapJson.json.toJson(localData)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        jsonObj.put(sessionId, localDataJson ?: "json convert error")
        kvStore.putString(SP_KEY_UNLOCK, jsonObj.toString(), spName)
    }

    /**
     * Example: user hash abc and game id 42 give the store name achv_abc_42, which holds both keys
     * below.
     */
    companion object {
        private const val TAG = "AchievementDataStore"

        private const val SP_KEY_INCREMENT = "achv_increment"
        private const val SP_KEY_UNLOCK = "achv_unlock"

        /** One preferences file per user and game, so players and games never see each other's data. */
        private fun getSPName(userIdMd5: String, instantGameId: String) = "achv_${userIdMd5}_$instantGameId"
    }
}
