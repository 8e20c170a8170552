/*
 * Serves as the JS-callable native object fixed at handle 2 and dispatches calls by method name.
 * It creates registered cross objects through reflection and disposes objects by handle. It also
 * forwards console output to Logcat and the debug log helper, and builds a TapTap environment
 * JSON. Arguments arrive as JSON array text. Lifecycle hooks do nothing, and any call that does
 * not return early yields "unknown".
 */
package unnamed

import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper
import com.taptap.instantgame.capability.dependency.utils.AppAuthorizeUtil
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import org.json.JSONArray

class NativeBridgeCrossObject(private val bridge: ObjectManager) : CrossObject {
    override val className: String = "NativeBridge"

    override var disposed: Boolean = false
    /**
     * Both handles are fixed at 2, the same key that dispose removes from bridge.crossObjects.
     */
    override val jsHandle: Long = 2L
    override val nativeHandle: Long = 2L

    override fun dispose() {
        // Repeated calls return here without touching the map again.
        if (this.disposed) return
        bridge.crossObjects.remove(2L)
        disposed = true
    }

    /**
     * The helper is fetched on the first log call using bridge.gameUrl at that time. It is null
     * when platformDependency is absent or returns none.
     */
    private val debugLogHelper: Lazy<IGameDebugLogHelper?> = lazy {
        FeatureFlags.platformDependency?.getGameDebugLogHelper(bridge.gameUrl)
    }

    override fun onHide() {}
    override fun onShow() {}
    override fun reset() {}

    override fun onPageDestroy() {}

    override fun onInitCrossObject(page: GameHost) {}

    override fun onConfigurationChanged(configuration: Configuration?) {}

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
    }

    // region native

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        // value collects the log text for the #LOG and consoleLogs branches.
        var value = ""

        val jsonText = param.jsonText
        val method = param.method

        // Arguments must be sent as a JSON array
        val args = if (jsonText != null) {
            // Text that does not start with '[' returns "error" before dispatch. Null text leaves
            // args null, so #CREATE and #DISPOSE fall through to "unknown".
            if (jsonText[0] != '[') {
                return StringResult("error")
            }
            JSONArray(jsonText)
        } else {
            null
        }

        val debugLog = debugLogHelper

        val bridge = bridge

        when (method) {
            "#CREATE" -> {
                if (args != null) {
                    val clsName = args.getString(0)
                    // Optional handles default to 0. For example, ["Foo", 5] gives param1 5 and
                    // param2 0.
                    val param1 = if (args.length() > 1) args.getLong(1) else 0L
                    val param2 = if (args.length() > 2) args.getLong(2) else 0L
                    ContainerLog.runtimeLogger.i("bridge", "NativeBridge create CrossObject: $clsName")
                    val nativeClass = CrossObjectRegistry.classMap[clsName]
                    if (nativeClass != null) {
                        // The registered class needs a public no-argument constructor and must be
                        // a JsBoundObject. The new object's nativeHandle is returned as text, and
                        // an unregistered name returns "0".
                        val constructor = nativeClass.getConstructor()
                        val nativeObj = constructor.newInstance()
                        (nativeObj as JsBoundObject).initCross(param1, param2, bridge)
                        return StringResult((nativeObj.nativeHandle).toString())
                    }
                    return StringResult("0")
                }
            }

            "#DISPOSE" -> {
                if (args != null) {
                    val handle = args.getLong(0)
                    // An unknown handle finds nothing, yet "0" is still returned.
                    val dispose = bridge.findCrossObject(handle)
                    dispose?.dispose()
                    return StringResult("0")
                }
            }

            "#LOG" -> {
                //console.log("[log|warn|error] xxx")
                runCatching {
                    // Index 0 is the level and the rest is the message. One remaining element is
                    // sent as its own string, and several are sent as array JSON. For example,
                    // ["warn","a","b"] logs ["a","b"] at warn. Other levels skip Logcat but still
                    // reach the debug log. Exceptions are swallowed, and the call ends at
                    // "unknown".
                    val level = args?.get(0).toString()
                    if (args != null) {
                        args.remove(0)
                        value = if (args.length() == 1) args.get(0).toString() else args.toString()
                    }
                    when (level) {
                        "log" -> Log.i("NativeBridge", value)
                        "warn" -> Log.w("NativeBridge", value)
                        "error" -> Log.e("NativeBridge", value)
                    }

                    debugLog.value?.writeGameLog("[${level}] $value")
                }
            }

            "consoleLogs" -> {
                runCatching {
                    // Index 0 is the command and index 1 is the text. Only "flush" writes
                    // synchronously, and any other command writes nothing.
                    val cmd = args?.optString(0).orEmpty()
                    args?.optString(1)?.let {
                        value = it
                    }
                    if (cmd == "flush") {
                        debugLog.value?.writeGameLogSync(value)
                    }
                }
            }

            "#GET_TAPTAP_ENV" -> {
                // Without platformDependency, no environment is built and the result is "unknown".
                if (FeatureFlags.platformDependency != null) {
                    val systemInfo = bridge.hostContext.runningGameInfo

                    val envTapTap = JsonObject()
                    val envJson = JsonObject()
                    // The returned object nests envJson under the key "envTaptap".
                    envTapTap.add("envTaptap", envJson)

                    envJson.addProperty(
                        "language", TapEnvUtil.INSTANCE.getLanguage()
                    )
                    envJson.addProperty("translateLanguage", "language_default")
                    envJson.addProperty("versionTaptap", TapEnvUtil.INSTANCE.getTapVersion())
                    envJson.addProperty("tapSDKVersion", "2.19.0")
                    envJson.addProperty("fontSizeScaleFactor", 1)
                    envJson.addProperty("fontSizeSetting", 16)

                    val host = JsonObject()
                    host.addProperty("appId", TapEnvUtil.INSTANCE.getHostAppId())
                    envJson.add("host", host)

                    envJson.addProperty(
                        "bluetoothAuthorized",
                        AppAuthorizeUtil.INSTANCE.isBluetoothAuthorized(
                            AppContextHolder2.mApplicationContext
                        )
                    )
                    envJson.addProperty(
                        "cameraAuthorized", AppAuthorizeUtil.INSTANCE.isCameraAuthorized(
                            AppContextHolder2.mApplicationContext
                        )
                    )
                    envJson.addProperty(
                        "locationAuthorized", AppAuthorizeUtil.INSTANCE.isLocationAuthorized(
                            AppContextHolder2.mApplicationContext
                        )
                    )
                    envJson.addProperty(
                        "microphoneAuthorized", AppAuthorizeUtil.INSTANCE.isMicrophoneAuthorized(
                            AppContextHolder2.mApplicationContext
                        )
                    )
                    envJson.addProperty(
                        "notificationAuthorized", AppAuthorizeUtil.INSTANCE.isNotificationAuthorized(
                            AppContextHolder2.mApplicationContext
                        )
                    )
                    envJson.addProperty(
                        "phoneCalendarAuthorized", AppAuthorizeUtil.INSTANCE.isPhoneCalendarAuthorized(
                            AppContextHolder2.mApplicationContext
                        )
                    )
                    //回调上报信息，测试环境设置为3s一次，正式环境设置为1分钟一次
                    envJson.addProperty(
                        "reportPerformanceInterval",
                        if (systemInfo.isAutoTest == true) {
                            // The interval is in milliseconds. A null isAutoTest counts as false
                            // and gives 60000.
                            3 * 1000
                        } else {
                            60 * 1000
                        }
                    )
                    // This is the only branch that returns a JsonBuilder instead of a
                    // StringResult.
                    return JsonBuilder(envTapTap)
                }
            }
        }
        // This is reached by unknown methods and by every handled case that did not return early,
        // including #LOG, consoleLogs and calls with null args.
        return StringResult("unknown")
    }

    // endregion native
}
