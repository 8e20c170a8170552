/*
 * Serves two roles. An instance answers the CameraX capture-result interface and the other
 * interfaces it implements with fixed empty values: UNKNOWN states, timestamp -1, an empty tag
 * bundle and empty strings. requestRuntimeStart asks RuntimeApi to start a mini-app runtime and
 * turns the outcome into a StartResult. It sorts failures by exception type, then server error
 * code, then HTTP status, and some branches first run a main-thread task or shut the game down
 * through the launch binder. The companion holds shared instances for kinds 0 to 8, plus static
 * helpers for trash cleanup, background cache cleaning, status bar height and system properties.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.hardware.camera2.CaptureResult
import android.media.CamcorderProfile
import android.os.Bundle
import android.os.Parcel
import androidx.camera.core.impl.CameraCaptureMetaData
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.TagBundle
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.net.TapHttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext

/**
 * The results of the members do not depend on kind.
 */
open class MiniAppRuntimeHelper(@JvmField val kind: Int) : ConfigBackend,
    CameraCaptureResult, FileHandle, CoroutineContext.Key<CoroutineContext.Element>, AudioEventListener {

    /**
     * Any string builds a kind-10 instance, and the string itself is not kept.
     */
    constructor(value: String) : this(10)

    private fun doNothing() {}

    private fun ignoreCall() {}

    /**
     * No camera2 result lies behind this object, so callers get null instead of raw metadata.
     */
    override fun getCaptureResult(): CaptureResult? {
        return null
    }

    override fun getAfMode(): CameraCaptureMetaData.AfMode {
        return CameraCaptureMetaData.AfMode.UNKNOWN
    }

    // The rest of CameraX's empty capture result, which the copy had dropped
    override fun getAfState(): CameraCaptureMetaData.AfState = CameraCaptureMetaData.AfState.UNKNOWN

    override fun getFlashState(): CameraCaptureMetaData.FlashState = CameraCaptureMetaData.FlashState.UNKNOWN

    override fun getAeMode(): CameraCaptureMetaData.AeMode = CameraCaptureMetaData.AeMode.UNKNOWN

    override fun getAwbMode(): CameraCaptureMetaData.AwbMode = CameraCaptureMetaData.AwbMode.UNKNOWN

    /**
     * Open so subclasses can supply a real inset; the base class reports none.
     */
    open fun defaultInset(context: Context): Int {
        return 0
    }

    /**
     * Suspends only in the withContext branches, each of which waits for its main-thread task
     * before returning. When startOption is used, it must be a LaunchTaskBinder, or the cast
     * throws ClassCastException.
     */
    suspend fun requestRuntimeStart(
        miniAppInfo: TapMiniAppInfo?,
        startOption: LaunchArgs?,
        activity: Activity?,
        localVersionId: Int?,
        localPackageId: Int?
    ): StartResult {
        val processAlbumPage = AppLog.logger
        processAlbumPage.d("requestRuntimeStart, request id = " + miniAppInfo?.id)

        // 判空处理
        val id = miniAppInfo?.id
        // An empty id counts as missing, so both "" and null return ErrorFailure with code -1
        // before any network call.
        val miniAppId = if (id == null || id.length <= 0) null else id
        if (miniAppInfo == null || miniAppId == null) {
            return ErrorFailure(null, -1, "Invalid miniApp id")
        }

        // Negative local version ids become null, so -1 is dropped while 0 and 3 pass through. A
        // missing package id becomes 0.
        val isCustomizeVersion =
            if (localVersionId != null && localVersionId >= 0) localVersionId else null
        val packageId = if (localPackageId != null) localPackageId else 0
        processAlbumPage.i("requestRuntimeStart, miniAppId: $miniAppId, type: ${miniAppInfo.env}, localVersionId: $isCustomizeVersion, localPackageId: $packageId")

        // The debug environment is sent as "local"; every other env value is sent unchanged.
        val requestType = if (miniAppInfo.env == "debug") "local" else miniAppInfo.env
        val version = miniAppInfo.versionId
        val artifactId = miniAppInfo.artifactId
        val devParams = miniAppInfo.ext.devParams
        val result = RuntimeApi.startRuntime(
            miniAppId,
            requestType,
            version,
            isCustomizeVersion,
            artifactId,
            packageId,
            devParams,
            "2.19.0"
        )

        val startResult: StartResult
        // The Result is judged by its exception. If there is none, getOrThrow cannot throw here.
        val error = result.exceptionOrNull()
        if (error == null) {
            startResult = StartSuccess(result.getOrThrow())
        } else if (error !is TapHttpException.ServerError) {
            // Only NoServerError and ParseDataError carry an HTTP code. Any other exception yields
            // null and so gets the -3 failure.
            val httpCode: Int? = if (error is TapHttpException.NoServerError) {
                error.httpCode
            } else if (error is TapHttpException.ParseDataError) {
                error.httpCode
            } else {
                null
            }
            // Without a server error body, only a 404 means the game was removed: the binder shuts
            // it down and the result has no error code. A NoServerError with httpCode 500 instead
            // yields ErrorFailure(500, -3, message).
            if (httpCode == null || httpCode != 404) {
                startResult = ErrorFailure(httpCode, -3, error.message ?: "Request failed")
            } else {
                if (startOption != null) {
                    (startOption as LaunchTaskBinder).shutdownGame("unknown", miniAppId)
                }
                startResult = ErrorFailure(404, null, "Game has been removed")
            }
        } else {
            // The body's error code is checked before the HTTP status. A 404 response carrying
            // code 1100016 therefore takes the cleanup branch, not the plain 404 branch.
            val responseError = error.error
            val code = responseError.code
            if (code != null && code == 1100016) {
                // server reports the game as removed
                val context = AppContextHolder.appContext
                // The cleanup task gets the application context and the app id, and finishes on
                // the main thread before the binder shutdown.
                withContext(Dispatchers.Main, MiniAppCleanupContinuation(1, null, context, miniAppId) as suspend CoroutineScope.() -> Unit)
                if (startOption != null) {
                    (startOption as LaunchTaskBinder).shutdownGame("unknown", miniAppId)
                }
                startResult = ErrorFailure(error.httpCode, responseError.code, error.message ?: "Game has been removed")
            } else if (code != null && code == 1100000) {
                // runtime has to be updated first
                withContext(Dispatchers.Main, SuspendTask2(startOption, activity, null, 14) as suspend CoroutineScope.() -> Unit)
                // This branch keeps the server's HTTP status and code but does not shut the game
                // down.
                startResult = ErrorFailure(error.httpCode, responseError.code, error.message ?: "Runtime needs update")
            } else if (error.httpCode == 404) {
                if (startOption != null) {
                    (startOption as LaunchTaskBinder).shutdownGame("unknown", miniAppId)
                }
                startResult = ErrorFailure(404, responseError.code, "Game has been removed")
            } else {
                // Any other server error is handed, with its parsed body, to a main-thread task
                // before the failure is returned.
                withContext(Dispatchers.Main, SuspendTask(responseError, null, 4) as suspend CoroutineScope.() -> Unit)
                startResult = ErrorFailure(error.httpCode, responseError.code, error.message ?: "Request failed")
            }
        }
        processAlbumPage.d("requestRuntimeStart, result = $startResult")
        return startResult
    }

    override fun getTagBundle(): TagBundle {
        return TagBundle.emptyBundle()
    }

    fun failWithNull() {
        throw NullPointerException()
    }

    /**
     * With no capture behind it, the timestamp is a fixed -1.
     */
    override fun getTimestamp(): Long {
        return -1L
    }

    override fun close() {
        val current = this.kind
    }

    fun reset() {}

    override fun invalidate() {}

    /** Kind 9, the device-values cache's source without a context: it has no OAID. */
    override fun getDescription(): String = ""

    /**
     * Answers at once with an empty string and ignores generation and validator.
     */
    override fun dispatchEvent(generation: Long, validator: CallbackAdapter2, callback: ResultCallback7) {
        callback.onResult("")
    }

    override fun getAeState(): CameraCaptureMetaData.AeState {
        return CameraCaptureMetaData.AeState.UNKNOWN
    }

    fun priority(): Int {
        return 1
    }

    override fun open(s: String) {}

    // The no-op close guard's open-without-close warning, which the copy had dropped
    override fun flush() {}

    fun label(): String {
        return ""
    }

    override fun getAwbState(): CameraCaptureMetaData.AwbState {
        return CameraCaptureMetaData.AwbState.UNKNOWN
    }

    companion object {
        /**
         * Whether the start response goes along in the launch Bundle: whenever there is one.
         */
        @JvmStatic
        fun shouldPassRuntimeStartInfo(detail: com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response?): Boolean =
            detail != null

        /**
         * Shared instances, one per kind; requestRuntimeStartWithDefaults delegates to threeKind.
         */
        @JvmField
        val zeroKind = MiniAppRuntimeHelper(0)

        @JvmField
        val oneKind = MiniAppRuntimeHelper(1)

        @JvmField
        val twoKind = MiniAppRuntimeHelper(2)

        @JvmField
        val threeKind = MiniAppRuntimeHelper(3)

        @JvmField
        val fourKind = MiniAppRuntimeHelper(4)

        @JvmField
        val fiveKind = MiniAppRuntimeHelper(5)

        @JvmField
        val sixKind = MiniAppRuntimeHelper(6)

        @JvmField
        val sevenKind = MiniAppRuntimeHelper(7)

        @JvmField
        val eightKind = MiniAppRuntimeHelper(8)

        @JvmStatic
        suspend fun requestRuntimeStartWithDefaults(
            miniAppInfo: TapMiniAppInfo?,
            startOption: LaunchArgs? = null,
            activity: Activity? = null,
            localVersionId: Int? = null,
            localPackageId: Int? = null
        ): StartResult {
            // Passes the given or defaulted arguments straight to the shared kind-3 instance.
            return threeKind.requestRuntimeStart(miniAppInfo, startOption, activity, localVersionId, localPackageId)
        }

        // Removes ".trash-" entries older than one minute that are not in the keep set.
        @JvmStatic
        fun deleteStaleTrashFiles(roots: LinkedHashSet<File>, keep: Set<File> = emptySet()) {
            // The clock is read once, so every file is judged against the same moment. An entry
            // modified 59 seconds ago survives; one modified 60 seconds or more ago is deleted.
            val now = System.currentTimeMillis()
            for (root in roots) {
                // A root whose listFiles returns null or throws is skipped.
                val listFiles = runCatching { root.listFiles() }.getOrNull() ?: continue
                for (file in listFiles) {
                    val name = file.name
                    // The prefix match is case-sensitive, so ".Trash-x" is left alone. Membership
                    // in keep uses File equality, which compares paths.
                    if (name.startsWith(".trash-", false) && !keep.contains(file)
                        && now - file.lastModified() >= 60000L
                    ) {
                        // A failed recursive delete is swallowed, so one bad entry does not stop
                        // the sweep.
                        runCatching { file.deleteRecursively() }
                    }
                }
            }
        }

        @JvmStatic
        fun cleanCacheAsync(collection: ArrayList<*>) {
            if (collection.isEmpty()) return
            // Copies the list so the caller can go on changing its own. The daemon flag lets the
            // process exit without waiting for the cleaning thread.
            val copyOf = collection.toList()
            val thread = Thread(IndexedRunnable(copyOf, 7), "instant-cache-clean")
            thread.isDaemon = true
            thread.start()
        }

        /*
        * 获取状态栏高度
        * */
        @JvmStatic
        fun getStatusBarHeight(context: Context): Int {
            // An id of 0 means the framework dimen was not found, and the height becomes 0.
            val resourceId: Int =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusBarHeight: Int
            if (resourceId > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            } else {
                statusBarHeight = 0
            }
            // Reflection on the internal R class is tried only for a negative height; a failure is
            // printed and leaves the height as it was. A height still negative falls back to 25dp
            // rounded: density 2.75 gives 25 * 2.75 + 0.5 = 69.25, which truncates to 69 px.
            if (statusBarHeight < 0) {
                try {
                    val clazz: Class<*> = Class.forName("com.android.internal.R\$dimen")
                    val dimens: Any = clazz.newInstance()
                    val height = clazz.getField("status_bar_height").get(dimens).toString().toInt()
                    statusBarHeight = context.resources.getDimensionPixelSize(height)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 如果状态栏高度小于0，则使用状态栏默认高度
            return if (statusBarHeight < 0) {
                (25.0f * context.resources.displayMetrics.density + 0.5f).toInt()
            } else {
                statusBarHeight
            }
        }

        /**
         * 通过反射获取系统属性
         */
        @JvmStatic
        fun getSystemProperty(key: String): String? {
            var value: String? = ""
            // If reflection fails, the stack trace is printed and the initial value is returned. A
            // null from SystemProperties.get comes back as null; any other value is trimmed of
            // leading and trailing characters at or below space.
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                value = clazz.getMethod("get", String::class.java).invoke(clazz, key) as String?
                if (value != null) {
                    return value.trim { it <= ' ' }
                }
                return value
            } catch (e: Exception) {
                e.printStackTrace()
                return value
            }
        }
    }
}
