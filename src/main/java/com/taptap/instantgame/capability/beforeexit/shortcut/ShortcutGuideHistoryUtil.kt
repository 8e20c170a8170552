/*
 * Records, per game id, when the shortcut guide was last shown, so callers can skip the guide
 * within 24 hours of a show. Times live in historyMap, guarded by this object's monitor. Every
 * update is written as one JSON string to a multi-process MMKV store. loadHistory merges that
 * stored JSON back into the map in the background.
 */
package com.taptap.instantgame.capability.beforeexit.shortcut

import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.log.TapLogger
import com.tencent.mmkv.MMKV
import org.json.JSONObject

object ShortcutGuideHistoryUtil {

    private const val TAG = "ShortcutGuideHistoryUtil"

    private const val KEY_SHORTCUT_GUIDE_HISTORY = "key_shortcut_guide_history"

    /**
     * 86,400,000 ms, which is one day.
     */
    private const val MIN_INTERVAL = 24 * 60 * 60 * 1000

    internal val historyMap: MutableMap<String, Long> = LinkedHashMap()

    private fun saveHistory() {
        runAsync {
            val mmkv = MMKV.mmkvWithID(KEY_SHORTCUT_GUIDE_HISTORY, MMKV.MULTI_PROCESS_MODE)

            // The JSON is built under the lock and written to MMKV outside it.
            val json = synchronized(ShortcutGuideHistoryUtil) { historyMap.toJSONObject().toString() }
            mmkv.putString(KEY_SHORTCUT_GUIDE_HISTORY, json)
            TapLogger.logi(TAG, "saveHistory: $json")
        }
    }

    @Synchronized
    fun addOrUpdateShownHistory(tapGameId: String) {
        historyMap[tapGameId] = System.currentTimeMillis()
        saveHistory()
    }

    @Synchronized
    fun hasShownInMinInterval(tapGameId: String): Boolean {
        historyMap[tapGameId]?.also { lastShownTime ->
            if (System.currentTimeMillis() - lastShownTime < MIN_INTERVAL) {
                return true
            }
        }
        return false
    }

    @Synchronized
    fun loadHistory() {
        runAsync {
            val mmkv = MMKV.mmkvWithID(KEY_SHORTCUT_GUIDE_HISTORY, MMKV.MULTI_PROCESS_MODE)

            // Bad JSON is logged and treated as an empty history.
            val jsonObj = try {
                mmkv.getString(KEY_SHORTCUT_GUIDE_HISTORY, null)?.let {
                    JSONObject(it)
                }
            } catch (e: Exception) {
                TapLogger.loge(TAG, "loadHistory: parse json error", e)
                null
            }

            val map = jsonObj?.toMap() ?: emptyMap()

            map.forEach { (key, value) ->
                TapLogger.logd(TAG, "loadHistory key: $key value : $value")
            }

            val now = System.currentTimeMillis()
            val validEntries = LinkedHashMap<String, Long>().apply {
                map.forEach { (key, value) ->
                    val interval = now - value
                    // Entries a day old or more, and entries timestamped in the future, are
                    // dropped.
                    if (interval in 0..<MIN_INTERVAL) {
                        put(key, value)
                    }
                }
            }
            synchronized(ShortcutGuideHistoryUtil) {
                validEntries.forEach { (key, value) ->
                    val current = historyMap[key]
                    // The merge keeps the newer time, so a show recorded before loading finishes
                    // is not overwritten.
                    if (current == null || current < value) {
                        historyMap[key] = value
                    }
                }
            }
        }
    }

    internal fun Map<String, Long>.toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        this.forEach { (key, value) ->
            jsonObject.put(key, value)
        }
        return jsonObject
    }

    /**
     * Any value that JSONObject.get does not return as a Long is skipped.
     */
    internal fun JSONObject.toMap(): MutableMap<String, Long> {
        val map = HashMap<String, Long>()
        val iterator = this.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            (this.get(key) as? Long)?.let { value ->
                map[key] = value
            }
        }
        return map
    }
}
