/*
 * Checks that BridgeUtils.updateDbInfo, given the same installed record again with only its dir
 * changed, leaves just the new row and removes the full-package rows stored for that app. Each
 * test opens its own in-memory Room database and closes it afterwards.
 */
package unnamed

import androidx.room.Room
import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An installed package recorded again (BridgeUtils.updateDbInfo): a moved package loses its stale full-package rows. */
@RunWith(RobolectricTestRunner::class)
class BridgeUtilsTest {
    private lateinit var db: TapMiniAppDatabase

    @Before
    fun open() {
        // In memory, so no rows carry over between tests.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TapMiniAppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    @Test
    fun movedPackageReplacesItsRowAndFullPackage() = runBlocking {
        val dao = db.getMiniAppDao()
        val installed = TapMiniAppDbInfo("g1", 2, "release", "1.2", "/games/g1/a", "t1", "1.0", 3, "instant", null)
        BridgeUtils.updateDbInfo(dao, installed)
        // The full-package row is stored after the first update, so only the second update can
        // remove it.
        db.getLaunchInfoDao().insert(FullPackageDBInfo("g1", 2, "release", 3, true, hashMapOf("a.js" to "md5a")))

        val moved = installed.copy(dir = "/games/g1/b")
        BridgeUtils.updateDbInfo(dao, moved)
        // copy changes only dir; loadAll holding exactly one row shows the old row was replaced,
        // not kept beside the new one.
        assertEquals(listOf(moved), dao.loadAll())
        assertEquals(emptyList<FullPackageDBInfo>(), db.getLaunchInfoDao().loadByAppId("g1"))
    }
}
