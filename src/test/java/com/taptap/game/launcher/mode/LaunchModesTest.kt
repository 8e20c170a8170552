package com.taptap.game.launcher.mode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.process.MainProcessService
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult
import com.taptap.instantgame.capability.dependency.load.ILoaderPage
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.GameProcess
import com.taptap.lite.stubserver.MiniGameServer
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import com.taptap.lite.R
import com.taptap.instantgame.container.InstantGameActivity
import com.u3d.webglhost.engine.GameEngineStandIn
import com.u3d.webglhost.runtime.event.HostState
import org.robolectric.android.controller.ActivityController
import unnamed.LazyValueFactory
import unnamed.ControllerDelegates
import android.os.Build
import com.u3d.webglhost.runtime.TJHost
import org.junit.Assert.assertSame
import unnamed.AppContextHolder
import unnamed.AppContextHolder2
import unnamed.DatabaseHolder
import unnamed.GameSdkLauncher
import unnamed.LaunchEventDispatcher
import unnamed.MainProcessHolder
import unnamed.MiniAppRepository
import unnamed.MiniAppOfflineState
import unnamed.NetworkMonitor
import unnamed.TapMiniAppDatabaseHolder
import unnamed.ReportCallback
import unnamed.ResultForwarder
import unnamed.StartupTaskRunner2
import unnamed.RuntimeLoadCoroutine

/**
 * Launches through GameEngineLauncherSDK: the launcher starts the game's container with its launch
 * intent; the container's loader (LoaderProviderImpl) hands that intent to the main process's
 * MainProcessService over its binder, whose launch task runs the launch mode the intent calls for.
 */
@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LaunchModesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: MiniGameServer

    private object Auth : IObtainAuthorization {
        override val authKeyId = "dev1"
        override val authMacKey = "mac-key"
        override val authXUA = "V=1&PN=TapTap"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    /** The caller's launch report: it lets the launch go on, as a caller that admits it does. */
    private object Admit : ReportCallback {
        override fun report(status: Any?, result: String?, errorMessage: String?, callback: ResultForwarder, params: RuntimeLoadCoroutine?) {
            callback.invoke(true, errorMessage)
        }
    }

    private class Page(private val activity: Activity) : ILoaderPage, ILoadingView {
        val results = CopyOnWriteArrayList<Pair<LoadedDataSource, IGameLoadResult>>()
        override fun getActivity() = activity
        override fun onLoadResultReturn(dataSource: LoadedDataSource, result: IGameLoadResult) {
            results += dataSource to result
        }
        override fun setLoadingState(loadingUiBean: LoadingUIBean?) {}
        override fun getView(): View = View(activity)
    }

    @Before
    fun setUp() {
        server = MiniGameServer.start().useAsBase()
        GameEngineNetKit.INSTANCE.init(Auth, false, 0, { false }, null, null)
        AppContextHolder2.mApplicationContext = context
        // Each test is a new process: its own app context and launcher database.
        TapMiniAppDatabaseHolder.database = null
        MiniAppRepository.currentJob = null
        NetworkMonitor.connectivityManager = null
        AppContextHolder.appContext = context
        // An earlier test's home app left its launch listener (its activity gone) behind.
        LaunchEventDispatcher.listeners.clear()
        MiniAppRepository.appContext = context
        // An earlier test's bind may still hold the main-process lock and store its handle: wait it out.
        runBlocking { MainProcessHolder.holder.withLock { MainProcessHolder.mainProcess = null } }
        // The launcher's setup as the game SDK's install runs it (ConfigConstants.start): the home
        // app's host, whose permission databases open on their own thread. No home page runs here.
        GameSdkLauncher.bridgeRef.set(null)
        StartupTaskRunner2(context, 9).invoke()
        DatabaseHolder.initLatch?.await()
        // The main process's services, which the launcher and the game's process bind
        GameProcess.bindMainServices()
    }

    @After
    fun tearDown() {
        server.stop()
        GameProcess.end(":instant_game")
        // Later tests open the permission databases where they choose
        DatabaseHolder.initLatch?.await()
        DatabaseHolder.initialized = false
    }

    /** Whether the launcher starts [info]. */
    private fun start(activity: Activity, info: TapMiniAppInfo): Boolean {
        // The launcher starts the container on the main thread: the launch runs elsewhere while
        // this thread turns the main looper.
        val started = GlobalScope.async(Dispatchers.IO) { GameEngineLauncherSDK.chooseGameEngineToStart(activity, info, Admit) }
        idleUntil { started.isCompleted }
        return started.getCompleted()
    }

    /** The container intent the launcher starts for [info]. */
    private fun containerIntent(activity: Activity, info: TapMiniAppInfo): Intent {
        assertTrue("the launcher starts the game", start(activity, info))
        return shadowOf(activity).nextStartedActivity
    }

    /** The container's side: its loader asks the main process to load the game. */
    private fun load(activity: Activity, intent: Intent): Pair<LoadedDataSource, IGameLoadResult> {
        val page = Page(activity)
        LoaderProviderImpl().loadGameInfo(page, page, intent)
        idleUntil { page.results.isNotEmpty() }
        return page.results.first()
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun zip(vararg entries: Pair<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            for ((name, text) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    /** Publishes [id] as an instant game whose package (a game.js printing [id]) the server hands out; [more] adds fields. */
    private fun publishInstant(id: String, env: String = "release", more: String = "") {
        val pkg = zip("game.js" to "console.log('$id')", "game.json" to "{}")
        val url = server.putFile("$id.zip", pkg)
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(pkg).joinToString("") { "%02x".format(it) }
        server.publish(id, JsonParser.parseString(
            """{"miniapp":{"id":"$id","name":"G","appId":"1$id"},"envVersion":"$env",
               "version":{"versionId":2,"packageId":1,"version":"1.0"},
               "tapLaunchData":{"entryPackage":{"url":"$url","md5":"$md5","sizeBytes":${pkg.size}}}$more}"""
        ).asJsonObject)
    }

    private fun gameScript(result: IGameLoadResult) =
        File(File((result as LoadResult).gamePath!!.removePrefix("file://")), "game.js").readText()

    @Test
    fun quickModeDownloadsThePublishedPackageTheLauncherWasToldOf() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        publishInstant("g5")
        val (source, result) = load(activity, containerIntent(activity, TapMiniAppInfo("g5", "instant", "release", null)))
        assertEquals(LoadedDataSource.NETWORK, source)
        assertTrue(result.isLoadSuccess)
        assertEquals("console.log('g5')", gameScript(result))
    }

    @Test
    fun normalModeRunsTheStoredPackageOfAnEarlierLaunch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        publishInstant("g7")
        val info = TapMiniAppInfo("g7", "instant", "release", null)
        assertTrue(load(activity, containerIntent(activity, info)).second.isLoadSuccess)

        // The launcher finds the stored package: the container gets no runtime start answer. Offline,
        // so the update check that follows a cached launch (a NETWORK result) waits for the network.
        val intent = containerIntent(activity, info)
        assertFalse(intent.hasExtra("runtimeStartInfo"))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val (source, result) = load(activity, intent)
        assertEquals(LoadedDataSource.LOCAL, source)
        assertTrue(result.isLoadSuccess)
        assertEquals("console.log('g7')", gameScript(result))
    }

    @Test
    fun developModeDownloadsTheDeveloperBuildOnlyForTheGamesDevelopers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        publishInstant("g6", "develop")
        val info = TapMiniAppInfo("g6", "instant", "develop", null)

        // Not a developer of g6: the server refuses the developer build and nothing starts
        assertFalse(start(activity, info))

        server.addDeveloper("g6", "dev1")
        val (source, result) = load(activity, containerIntent(activity, info))
        assertEquals(LoadedDataSource.NETWORK, source)
        assertTrue(result.isLoadSuccess && (result as LoadResult).isDevelopMode())
        assertEquals("console.log('g6')", gameScript(result))
    }

    @Test
    fun debugModeLoadsTheDeveloperPackageOnlyForTheGamesDevelopers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = server.putFile("g1-debug.zip", zip("game.js" to "console.log('g1')", "game.json" to "{}"))
        val info = TapMiniAppInfo("g1", "instant", "debug", null).apply { ext.packageUrl = url }

        // Not a developer of g1: the check refuses and nothing is downloaded
        val refused = load(activity, containerIntent(activity, info))
        assertEquals(LoadedDataSource.LOCAL, refused.first)
        assertFalse(refused.second.isLoadSuccess)
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(context.getString(R.string.ig_error_no_test_permission), ShadowToast.getTextOfLatestToast())

        server.addDeveloper("g1", "dev1")
        MainProcessHolder.mainProcess = null
        val (source, result) = load(activity, containerIntent(activity, info))
        assertEquals(LoadedDataSource.LOCAL, source)
        assertTrue(result.isLoadSuccess)
        val gameDir = File((result as LoadResult).gamePath!!.removePrefix("file://"))
        assertEquals("console.log('g1')", File(gameDir, "game.js").readText())
    }

    @Test
    fun sceDebugModeStartsFromTheLocalLaunchParams() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        server.publish("g2", JsonParser.parseString(
            """{"miniapp":{"id":"g2","name":"G2","appId":"1002"},"version":{"versionId":3,"packageId":1},
               "sparkLaunchData":{"launchParams":"server-params","sceEngineType":"dradabex"}}"""
        ).asJsonObject)
        server.addDeveloper("g2", "dev1")
        val info = TapMiniAppInfo("g2", "sce", "debug", null).apply { ext.sceLaunchParams = "local-project" }
        val (source, result) = load(activity, containerIntent(activity, info))
        assertEquals(LoadedDataSource.LOCAL, source)
        assertTrue(result.isLoadSuccess)
        // The debug build runs the developer's local project, not the server's
        assertEquals("local-project", (result as LoadResult).gamePath)
        assertEquals("develop", result.envType)
    }

    /** Once the game has launched, its privacy terms come from the server into the permission databases. */
    @Test
    fun aLaunchedGamesPrivacyTermsReachThePermissionDatabases() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        publishInstant("g8", more = ""","privacy":{"id":8,"status":0,"name":"G8 terms","url":"https://127.0.0.1/terms"}""")
        assertTrue(start(activity, TapMiniAppInfo("g8", "instant", "release", null)))
        idleUntil { runBlocking { DatabaseHolder.privacyDb!!.invoke().privacyInfo("g8") } != null }
        val kept = runBlocking { DatabaseHolder.privacyDb!!.invoke().privacyInfo("g8") }!!
        assertEquals(8, kept.privacyId)
        assertTrue(kept.jsonStr, kept.jsonStr.contains("G8 terms"))
    }

    @Test
    fun testModeLoadsTheLocalScriptAndInitsItsPermissions() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The setup's open is forgotten, so that the launch's own shows
        DatabaseHolder.initialized = false
        val script = File(context.cacheDir, "test-game").apply { mkdirs() }.path
        // The launcher puts no script path in a container intent: a test tool's intent names it
        val intent = Intent().putExtra("appId", "g3").putExtra("customScriptPath", script)
        val (source, result) = load(activity, intent)
        assertEquals(LoadedDataSource.LOCAL, source)
        assertEquals(script, (result as LoadResult).gamePath)
        // The host's permission manager opened the databases the game's permission checks read
        DatabaseHolder.initLatch?.await()
        assertTrue(DatabaseHolder.initialized)
        assertEquals(emptyList<Any>(), runBlocking { DatabaseHolder.scopeDb!!.invoke().allScopes() })
    }

    /** The game's container as the launcher starts it ([intent]), in its game process, until its game plays. */
    private fun runGame(intent: Intent): ActivityController<InstantGameActivity> {
        // The game process's setup (LiteGameApplication)
        StartupTaskRunner2(context, 3).invoke()
        LazyValueFactory(10).invoke()
        StartupTaskRunner2(context, 4).invoke()
        GameEngineStandIn.clear()
        val controller = Robolectric.buildActivity(InstantGameActivity::class.java, intent).setup()
        idleUntil { controller.get().gameHandle?.currentState == HostState.PLAYING }
        return controller
    }

    @Test
    fun quickAndNormalLaunchesRunTheGameInItsContainer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        publishInstant("g8")
        val info = TapMiniAppInfo("g8", "instant", "release", null)
        // A quick launch names the game as the server's start answer does
        val quick = containerIntent(activity, info)
        assertEquals("G", quick.getStringExtra("gameName"))
        val first = runGame(quick)
        // The engine got the game's package and script and answered with a first frame
        val received = GameEngineStandIn.receivedCalls()
        assertTrue(received.any { it.startsWith("setGameInfo appId=g8 ") } && received.any { it.startsWith("runScript") })
        assertEquals(View.GONE, first.get().loadingController.getLoadingView().view.visibility)
        assertEquals("G", first.get().runningGameInfo.gameName)
        first.pause().stop().destroy()

        // The stored package of that launch: a normal launch, whose update check answers again
        // (NETWORK, after the stored package's LOCAL answer): the game runs once, no error shows
        val normal = containerIntent(activity, info)
        assertFalse(normal.hasExtra("runtimeStartInfo"))
        MiniAppOfflineState.supportOfflineMap.clear()
        val second = runGame(normal).get()
        idleUntil { MiniAppOfflineState.supportOfflineMap.containsKey("g8") }
        ShadowLooper.idleMainLooper()
        assertEquals(HostState.PLAYING, second.gameHandle!!.currentState)
        assertEquals(View.GONE, second.contentLayout.errorView.view.visibility)
        assertEquals(1, GameEngineStandIn.receivedCalls().count { it.startsWith("runScript") })
    }

    /**
     * The engine stand-in plays the game's calls: the first makes an open API's object, the second
     * calls it; then the game loads a subpackage the server never published and one it did.
     */
    @Test
    fun theGamesCallsReachTheOpenApisThroughItsContainer() {
        val calls = File(context.cacheDir, "game-calls.tsv")
        calls.writeText("customCommandSync\t2\t#CREATE\t[\"TapSystemInfo\"]\ncustomCommandSync\t\$0\tgetSystemInfoSync\t[]\n" +
            "customCommandSync\t2\t#CREATE\t[\"LoadSubpackageTask\"]\ncustomCommandSync\t\$2\tloadSubpackage\t[{\"name\":\"stage9\",\"complete\":\"\$91\"}]\n" +
            "customCommandSync\t2\t#CREATE\t[\"LoadSubpackageTask\"]\ncustomCommandSync\t\$4\tloadSubpackage\t[{\"name\":\"stage2\",\"complete\":\"\$92\"}]\n")
        System.setProperty("webglhost.engine.script", calls.path)
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val stage2 = zip("main.js" to "stage2()")
            val md5 = java.security.MessageDigest.getInstance("MD5").digest(stage2).joinToString("") { "%02x".format(it) }
            publishInstant("g9", more = ""","subpackages":[{"name":"stage2","root":"stage2","subpackage":
                {"url":"${server.putFile("stage2.zip", stage2)}","md5":"$md5","sizeBytes":${stage2.size}}}]""")
            val game = runGame(containerIntent(activity, TapMiniAppInfo("g9", "instant", "release", null))).get()
            idleUntil { GameEngineStandIn.receivedCalls().any { it.startsWith("customCommandSync getSystemInfoSync ") } }
            val answer = GameEngineStandIn.receivedCalls().first { it.startsWith("customCommandSync getSystemInfoSync ") }
            assertEquals(Build.BRAND, JsonParser.parseString(answer.substringAfter("getSystemInfoSync ")).asJsonObject["brand"].asString)
            // The subpackages are asked for under the running package's id
            val loaded = { handle: Int -> GameEngineStandIn.receivedCalls().firstOrNull { it.contains("{\"handle\":$handle,\"method\":\"#RUN\"") } }
            idleUntil { loaded(91) != null && loaded(92) != null }
            assertTrue(loaded(91)!!, loaded(91)!!.contains("loadSubPackage:fail"))
            assertTrue(loaded(92)!!, loaded(92)!!.contains("loadSubPackage:ok"))
            assertEquals("stage2()", File(File(game.runningGameInfo.gameFilePath.removePrefix("file://")), "stage2/main.js").readText())
        } finally {
            System.clearProperty("webglhost.engine.script")
        }
    }

    @Test
    fun theContainersLifeActsOnItsRunningGame() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        publishInstant("g10")
        val controller = runGame(containerIntent(activity, TapMiniAppInfo("g10", "instant", "release", null)))
        val game = controller.get()
        val handle = game.gameHandle!!
        // A new intent's enter options go to the running game
        val entered = { GameEngineStandIn.receivedCalls().count { it.startsWith("event onEnterOptions") } }
        val before = entered()
        controller.newIntent(Intent(game.intent).putExtra("sceneParam", "?level=2"))
        idleUntil { entered() > before }
        // Hidden, the game pauses; shown again, it plays
        controller.pause()
        idleUntil { handle.currentState == HostState.RUNNING }
        controller.resume()
        idleUntil { handle.currentState == HostState.PLAYING }
        // The menu's close asks before the game is left (the exit guide, none due): the game is
        // left, its process kept
        game.findViewById<View>(R.id.iv_close)!!.performClick()
        assertTrue(shadowOf(game).isTaskMovedToBack)
        // The menu's restart makes the container again (a recreate): it runs the game again, under
        // its own handle, and its later load answer (the update check, NETWORK) shows no error
        GameEngineStandIn.clear()
        MiniAppOfflineState.supportOfflineMap.clear()
        game.refresh()
        idleUntil { MiniAppOfflineState.supportOfflineMap.containsKey("g10") && controller.get() !== game }
        ShadowLooper.idleMainLooper()
        val again = controller.get()
        idleUntil { again.gameHandle?.currentState == HostState.PLAYING }
        assertSame(again, again.gameHandle!!.tag)
        assertEquals(View.GONE, again.contentLayout.errorView.view.visibility)
        assertEquals(1, GameEngineStandIn.receivedCalls().count { it.startsWith("runScript") })
        // The launcher's stop ends the container, and with it the game
        ControllerDelegates.instantGame.stopInstantGame(context, "g10")
        assertTrue(again.isFinishing)
        controller.destroy()
        assertFalse(TJHost.isGameHandleActive())
    }
}
