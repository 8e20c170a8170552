package com.taptap.instantgame.sdk.runtime.database

import androidx.room.Room
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDatabase
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A game's privacy answer (privacy.db) and its granted scopes (scope.db). */
@RunWith(RobolectricTestRunner::class)
class PrivacyScopeDatabaseTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun privacyAnswerIsReplacedPerGame() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, PrivacyDatabase::class.java).build()
        val dao = db.getPrivacyDao()
        assertNull(dao.privacyInfo("g1"))
        dao.insert(PrivacyDbInfo("g1", 3, 1, PrivacyDbInfo.USER_STATUS_NONE, "{}"))
        dao.insert(PrivacyDbInfo("g1", 4, 1, PrivacyDbInfo.USER_STATUS_GRANTED, "{\"v\":4}"))
        assertEquals(PrivacyDbInfo("g1", 4, 1, 1, "{\"v\":4}"), dao.privacyInfo("g1"))
        db.close()
    }

    @Test
    fun scopeGrantIsStoredAndUpdated() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, ScopeDatabase::class.java).build()
        val dao = db.getScopeDao()
        dao.insertAll(listOf(ScopeDbInfo("scope.userInfo", 1, "login"), ScopeDbInfo("scope.camera", 2, "scan")))
        dao.updateGrantStatus(2, "scope.userInfo")
        assertEquals(ScopeDbInfo("scope.userInfo", 2, "login"), dao.scopeInfo("scope.userInfo"))
        assertNull(dao.scopeInfo("scope.record"))
        // The settings page lists every scope asked for, with its current answer.
        assertEquals(setOf(ScopeDbInfo("scope.userInfo", 2, "login"), ScopeDbInfo("scope.camera", 2, "scan")), dao.allScopes().toSet())
        db.close()
    }
}
