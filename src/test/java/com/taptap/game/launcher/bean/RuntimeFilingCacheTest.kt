/*
 * Tests filing extraction and RuntimeFilingCache against an in-memory key-value store.
 * getRuntimeFilingInfo reads the raw mini-app's ICP fields, trims them and turns blank values into
 * null. The cache stores its entries through KVUtils, so the test swaps KVUtils' process-wide
 * store for its own and restores the previous one at the end. The store's remaining keys then show
 * how entries are named by environment and game.
 */
package com.taptap.game.launcher.bean

import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore
import com.taptap.instantgame.capability.dependency.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ICP filing shown at launch: read from the runtime start answer, kept per game and environment. */
@RunWith(RobolectricTestRunner::class)
class RuntimeFilingCacheTest {

    /** The host's key-value store, in memory. */
    private class HostStore : IHostKeyValueStore {
        /**
         * LinkedHashMap keeps insertion order, so the final key list comes out in a fixed order.
         */
        val values = LinkedHashMap<String, Any>()
        /**
         * Every scope returns this same map, so all scoped writes land where the test can read
         * them.
         */
        override fun createScopedKV(id: String, mode: Int) = this
        override fun allKeys() = values.keys.toTypedArray()
        /**
         * A missing key gives null, and the elvis operator falls back to the default.
         */
        override fun getBoolean(key: String, defaultValue: Boolean) = values[key] as Boolean? ?: defaultValue
        override fun getFloat(key: String, defaultValue: Float) = values[key] as Float? ?: defaultValue
        override fun getInt(key: String, defaultValue: Int) = values[key] as Int? ?: defaultValue
        override fun getLong(key: String, defaultValue: Long) = values[key] as Long? ?: defaultValue
        override fun getString(key: String, defaultValue: String?) = values[key] as String? ?: defaultValue
        override fun removeValueForKey(key: String) { values.remove(key) }
        override fun setBoolean(key: String, value: Boolean) { values[key] = value }
        override fun setFloat(key: String, value: Float) { values[key] = value }
        override fun setInt(key: String, value: Int) { values[key] = value }
        override fun setLong(key: String, value: Long) { values[key] = value }
        override fun setString(key: String, value: String) { values[key] = value }
    }

    @Test
    fun filingComesFromTheStartAnswerAndIsKeptPerEnvironment() {
        // The number is padded with spaces and the entity name is a single space; the result is
        // ICP-1 with a null entity, so both fields are trimmed and a blank one becomes null.
        val miniApp = MiniAppBean("m1", "Game").apply { icpNumber = "  ICP-1  "; icpEntityName = " " }
        val filing = RuntimeFilingInfoKt.getRuntimeFilingInfo(RuntimeStartV2Response(h5LaunchData = null, sparkLaunchData = null, tapLaunchData = null, rawMiniApp = miniApp))
        assertEquals(RuntimeFilingInfo("ICP-1", null), filing)

        val store = HostStore()
        // The app's start has set the process-wide store; it comes back after the test.
        val previous = KVUtils::class.java.getDeclaredField("kvApi").apply { isAccessible = true }.get(null)
        KVUtils.INSTANCE.init(store)
        // A null environment is stored as release: load("m1", "release") below returns the entry
        // saved with null.
        RuntimeFilingCache.INSTANCE.update("m1", null, filing)
        RuntimeFilingCache.INSTANCE.update("m1", "debug", RuntimeFilingInfo("ICP-D", "Dev"))
        RuntimeFilingCache.INSTANCE.update("m2", null, RuntimeFilingInfo("ICP-2", null))
        assertEquals(filing, RuntimeFilingCache.INSTANCE.load("m1", "release"))
        assertEquals(RuntimeFilingInfo("ICP-D", "Dev"), RuntimeFilingCache.INSTANCE.load("m1", "debug"))

        // Filing without a number clears the entry; deleting the game clears all its environments only.
        RuntimeFilingCache.INSTANCE.update("m1", "debug", RuntimeFilingInfo(" ", "Dev"))
        // After an update whose number is blank, the debug entry reads as null.
        assertNull(RuntimeFilingCache.INSTANCE.load("m1", "debug"))
        RuntimeFilingCache.INSTANCE.removeAll("m1")
        // removeAll drops both m1 environments; only m2's key is left, named
        // runtime_filing_v1_release_m2, which is a prefix, then the environment, then the game id.
        assertNull(RuntimeFilingCache.INSTANCE.load("m1", null))
        assertEquals(listOf("runtime_filing_v1_release_m2"), store.values.keys.toList())
        // The reflected value is untyped, so it is cast back to the store interface before being
        // reinstalled.
        KVUtils.INSTANCE.init(previous as IHostKeyValueStore?)
    }
}
