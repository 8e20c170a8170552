/*
 * Builds an in-memory Room database so that each run starts empty, fills both tables through their
 * DAOs, and checks lookups by key. The body runs under runBlocking so that it can call the DAOs
 * from a coroutine.
 */
package com.taptap.game.launcher.engine.instant.offline.database

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The offline resource index: url to md5, md5 to local path, stale paths dropped. */
@RunWith(RobolectricTestRunner::class)
class ResourceDatabaseTest {
    @Test
    fun resourcesIndexedAndStaleOnesDeleted() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ResourceDatabase::class.java).build()
        db.urlToMd5Dao().insertAll(listOf(ResourceDbInfo("https://cdn/a.png", "m1", 1), ResourceDbInfo("https://cdn/b.png", "m2", 1)))
        assertEquals("m2", db.urlToMd5Dao().getByUrl("https://cdn/b.png")!!.md5)

        val paths = db.md5ToPathDao()
        paths.upsertAll(listOf(LocalPathDbInfo("m1", "/res/m1"), LocalPathDbInfo("m2", "/res/m2")))
        // A second row for md5 m1 replaces the first rather than adding a duplicate or failing:
        // the lookup below returns /res/m1b.
        paths.insert(LocalPathDbInfo("m1", "/res/m1b"))
        assertEquals("/res/m1b", paths.getByMd5("m1")!!.path)
        // Only m2's row is removed, so getAll then holds exactly m1's replaced row.
        paths.deleteByMd5s(listOf("m2"))
        assertEquals(listOf(LocalPathDbInfo("m1", "/res/m1b")), paths.getAll())
        assertNull(paths.getByMd5("m2"))
        db.close()
    }
}
