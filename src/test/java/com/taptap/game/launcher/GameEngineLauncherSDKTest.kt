package com.taptap.game.launcher

import android.content.Context
import com.taptap.game.launcher.bean.DeleteMiniAppStatus
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.MiniAppRepository

/** The installed mini-games as the launcher SDK lists them, and a delete through it. */
@RunWith(RobolectricTestRunner::class)
class GameEngineLauncherSDKTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun instant(id: String, version: Int, dir: File) =
        TapMiniAppDbInfo(id, version, "release", "1.$version", dir.path, "t-$id", "1.0", 1, "instant", null)

    @Test
    fun listsTheNewestOfEachGameAndDeletesOne() = runBlocking {
        MiniAppRepository.appContext = context
        val g1 = File(context.cacheDir, "g1/1").apply { mkdirs() }
        MiniAppRepository.saveMiniAppInfo(instant("g1", 1, g1))
        MiniAppRepository.saveMiniAppInfo(instant("g1", 2, File(context.cacheDir, "g1/2").apply { mkdirs() }))
        MiniAppRepository.saveMiniAppInfo(instant("g2", 5, File(context.cacheDir, "g2/5").apply { mkdirs() }))

        val listed = GameEngineLauncherSDK.loadAllInstalledGameRecords(context).getOrThrow()
        assertEquals(setOf("g1" to 2, "g2" to 5), listed.map { it.miniAppId to it.versionId }.toSet())

        val result = GameEngineLauncherSDK.deleteMiniAppAndAwait(context, "instant", "g1", null)
        assertEquals(DeleteMiniAppStatus.SUCCESS, result.status)
        assertEquals(listOf("g2"), GameEngineLauncherSDK.loadAllInstalledGameRecords(context).getOrThrow().map { it.miniAppId })
        // A delete names its game
        assertEquals(DeleteMiniAppStatus.FAILED, GameEngineLauncherSDK.deleteMiniAppAndAwait(context, "instant", "", null).status)
    }
}
