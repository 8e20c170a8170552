package unnamed

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.u3d.webglhost.runtime.privacy.PrivacyCallback
import com.u3d.webglhost.runtime.privacy.PrivacyChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The privacy gate of a game's WebGL host (TJGameHandle.setPrivacyChecker): before the host runs a
 * method marked with a PrivacyGuard key, checkPrivacyAndDispatch asks the app's privacy checker
 * (PrivacyCheckerUtils) about the key's privacy scene for this game, off the main thread, and
 * answers the host on the main thread. The scenes are the APIs the app's checker knows
 * (TapPrivacyChecker): the Bluetooth adapter (also for a BLE peripheral server), the camera and the
 * recorder; a key without one passes at once.
 */
class PrivacyPermissionManager(val activity: Activity, val gameInfo: GameInfo) : PrivacyChecker {
    val map: Map<String, String> = mapOf(
        "openBluetoothAdapter" to "openBluetoothAdapter",
        "createBLEPeripheralServer" to "openBluetoothAdapter",
        "startCameraManager" to "createCamera",
        "startRecorderManager" to "RecorderManager.start",
    )

    val TAG = "PrivacyPermissionManager"

    /**
     * The code the host hands the game with a refusal (the host's own "operation not permitted",
     * as HostManager answers a missing permission), and with a pass.
     */
    val ERROR_CODE = 1300001
    val RESULT_CODE = 0

    // The checker may wait on the player (scope dialog, permission page) and reads the databases.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun requirePrivacy(key: String, callback: PrivacyCallback) {
        scope.launch { checkPrivacyAndDispatch(key, callback) }
    }
}
