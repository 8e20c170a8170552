/*
 * Runs the camera privacy check with PrivacyCheckerUtils.requirePrivacy on a background coroutine
 * while the test thread drives the main looper and the UI. The database is seeded with an accepted
 * privacy agreement and a camera scope row with status 0, so the check first shows a scope dialog.
 * Once its positive button is clicked, the check starts PermissionAct, and the test builds that
 * activity and gives it a granted camera result. The check must pass and the scope row must now
 * have status 1.
 */
package com.taptap.instantgame.capability.privacy

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import com.taptap.infra.widgets.permission.PermissionAct
import com.taptap.infra.widgets.permission.TapPermissionService
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.utils.PrivacyCheckerUtils
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.DatabaseHolder
import java.io.File

/**
 * The runtime's privacy check for the camera (PrivacyCheckerUtils, installed by the container's
 * start): the player grants the game's camera scope, then the app's permission page
 * (PermissionAct, through TapPermissionService) asks for the system permission.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TapPrivacyCheckerTest {
    /**
     * Opened as a field for each test instance and closed in tearDown.
     */
    private val bridge = GameBridge(server = true)

    @After
    fun tearDown() = bridge.close()

    /**
     * Tries up to 500 times with 20 ms sleeps, about 10 seconds. Each try runs posted main-thread
     * work first, so dialogs and activity starts that were posted from the background check can
     * happen.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun theCameraScopeThenThePermissionPage() {
        val app = bridge.activity.application
        // Robolectric only connects bindService when told which binder to hand back, so the intent
        // is bound to a real TapPermissionService's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, TapPermissionService::class.java),
            ComponentName(app, TapPermissionService::class.java), Robolectric.setupService(TapPermissionService::class.java).onBind(Intent()))
        DatabaseHolder.INSTANCE.init(bridge.activity, File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
        runBlocking {
            // A privacy row with status 1 for "mini1", so the check goes on to the camera scope.
            DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("mini1", 7, 0, 1, "{\"id\":7,\"name\":\"terms\"}"))
            DatabaseHolder.scopeDb!!.invoke().insertAll(listOf(ScopeDbInfo("scope.camera", 0, "avatar")))
        }
        // On IO, because requirePrivacy waits for the dialog and the permission page, and those
        // only run while the test thread idles the main looper.
        val check = GlobalScope.async(Dispatchers.IO) { PrivacyCheckerUtils.requirePrivacy(bridge.activity, "createCamera", bridge.gameInfo) }

        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var page: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's list of started activities, so it
        // is kept in page the first time it appears.
        idleUntil { shadowOf(app).nextStartedActivity?.also { page = it } != null }
        assertEquals(PermissionAct::class.java.name, page!!.component!!.className)
        val act = Robolectric.buildActivity(PermissionAct::class.java, page).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result has 0 for the camera, and 0 is Android's PERMISSION_GRANTED.
        act.onRequestPermissionsResult(1111, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))

        idleUntil { check.isCompleted }
        assertTrue("${check.getCompleted()}", check.getCompleted().passed)
        // Accepting the dialog also stored the grant: the camera scope row now has status 1.
        assertEquals(1, runBlocking { DatabaseHolder.scopeDb!!.invoke().scopeInfo("scope.camera") }!!.status)
    }
}
