/*
 * Bundles thirteen one-argument functions into a single Function1 class. The id given at
 * construction picks which branch invoke runs, and the companion object keeps one shared instance
 * for each id from 0 to 12. Ids 0 to 11 each have their own branch, while id 12 and any id outside
 * that range fall to the else branch. Each branch casts its argument to the type it expects, so
 * passing a value of the wrong kind throws at the cast instead of returning a default. Branches
 * that only log or configure return Unit, so they can serve where a Unit-returning function type
 * is expected.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import com.google.gson.JsonObject
import com.taptap.game.launcher.bean.CheckIsDevelopResponse
import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.page.IInstantGameLoadResult
import com.taptap.instantgame.capability.dependency.webview.IWebViewSettings
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import java.io.File
import kotlin.jvm.internal.Lambda

// 多个单参数 lambda 合并在同一个类中，按 id 分派具体行为。
class InstantGameLambdas(
    arity: Int,
    val id: Int,
) : Function1<Any?, Any?>, Lambda<Any?>(arity) {
    /**
     * Dispatches on id alone. The arity argument only reaches the Lambda base and is never read
     * here.
     */
    @Suppress("unchecked_cast")
    override fun invoke(p1: Any?): Any? = when (id) {
        0 -> {
            // Returns the base context one wrapping level down, or null when the context is not a
            // ContextWrapper. A null argument fails the non-null cast.
            val context = p1 as Context
            (context as? ContextWrapper)?.baseContext
        }
        1 -> {
            val it = p1 as IWebViewSettings
            it.setCacheMode(-1); it.setJavaScriptEnabled(true)
            it.setSavePassword(false); it.setDomStorageEnabled(true)
            it.setDatabaseEnabled(true); it.setAllowFileAccess(true)
            it.setUseWideViewPort(true); it.setLoadWithOverviewMode(true)
            it.setMixedContentMode(1)
            it.setTextZoom(100)
            Unit
        }
        // The cast below still rejects a value of another type even though the result is
        // discarded. Null also fails, because the target type is non-null.
        2 -> {
            // 加载结果不使用
            p1 as IInstantGameLoadResult
            Unit
        }
        3 -> {
            val value = p1 as String
            AppLog.Default.i("JsCallRetVoidAsync Received value from JavaScript: $value")
            Unit
        }
        4 -> {
            // Unlike id 3, a null result is accepted here and passed through to the log call.
            LogFormat.info("FPS monitor script executed, result: ", p1 as String?, AppLog.Logger2, "JsFpsMonitor")
            Unit
        }
        // Converts the JSON object into the bean with TapJson. Null input or a parse exception
        // both yield null, and the exception is logged under the TapJson tag instead of
        // propagating. Ids 6 to 9 repeat this shape with other target types.
        5 -> {
            val jsonObject = p1 as JsonObject?
            var result: CheckIsDevelopResponse? = null
            if (jsonObject != null) {
                try {
                    result = TapJson.json.fromJson(jsonObject, CheckIsDevelopResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            result
        }
        6 -> {
            val jsonObject = p1 as JsonObject?
            var result: FullPackResponse? = null
            if (jsonObject != null) {
                try {
                    result = TapJson.json.fromJson(jsonObject, FullPackResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            result
        }
        7 -> {
            val jsonObject = p1 as JsonObject?
            var result: RuntimeStartV2Response? = null
            if (jsonObject != null) {
                try {
                    result = TapJson.json.fromJson(jsonObject, RuntimeStartV2Response::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            result
        }
        8 -> {
            val jsonObject = p1 as JsonObject?
            var result: JsonObject? = null
            if (jsonObject != null) {
                try {
                    result = TapJson.json.fromJson(jsonObject, JsonObject::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            result
        }
        9 -> {
            val jsonObject = p1 as JsonObject?
            var result: SubpackageRespBean? = null
            if (jsonObject != null) {
                try {
                    result = TapJson.json.fromJson(jsonObject, SubpackageRespBean::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            result
        }
        10 -> {
            val it = p1 as File
            it.absolutePath
        }
        11 -> {
            val it = p1 as File
            // A missing path or a directory gives false because isFile is false. An existing
            // regular file must also hold at least one byte.
            it.isFile && it.length() > 0L
        }
        else -> {
            // Reached by id 12 and by any id above 12 or below 0. The argument must be a non-null
            // String.
            val message = p1 as String
            AppLog.Logger2.w("UrhoXSCEBridge", message)
            Unit
        }
    }

    companion object {
        @JvmField
        val unwrapBaseContext: InstantGameLambdas = InstantGameLambdas(1, 0)
        @JvmField
        val configureWebSettings: InstantGameLambdas = InstantGameLambdas(1, 1)
        @JvmField
        val ignoreLoadResult: InstantGameLambdas = InstantGameLambdas(1, 2)
        @JvmField
        val logJsCallResult: InstantGameLambdas = InstantGameLambdas(1, 3)
        @JvmField
        val logFpsResult: InstantGameLambdas = InstantGameLambdas(1, 4)
        @JvmField
        val parseCheckIsDevelopResponse: InstantGameLambdas = InstantGameLambdas(1, 5)
        @JvmField
        val parseFullPackResponse: InstantGameLambdas = InstantGameLambdas(1, 6)
        @JvmField
        val parseRuntimeStartResponse: InstantGameLambdas = InstantGameLambdas(1, 7)
        @JvmField
        val parseJsonObject: InstantGameLambdas = InstantGameLambdas(1, 8)
        @JvmField
        val parseSubpackageResponse: InstantGameLambdas = InstantGameLambdas(1, 9)
        @JvmField
        val absolutePathOf: InstantGameLambdas = InstantGameLambdas(1, 10)
        @JvmField
        val isNonEmptyFile: InstantGameLambdas = InstantGameLambdas(1, 11)
        /**
         * Id 12 has no dedicated branch, so this instance runs the else branch.
         */
        @JvmField
        val logDradaBexError: InstantGameLambdas = InstantGameLambdas(1, 12)
    }
}
