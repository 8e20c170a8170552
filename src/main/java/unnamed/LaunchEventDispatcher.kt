package unnamed

import android.content.Intent
import android.os.Bundle
import com.taptap.game.launcher.runtime.LoadResult
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launch listeners that the host registers (launch start, success, failure, error), and the
 * bundles they receive: the launch's identity from its intent, plus the load result's fields for
 * a result.
 */
object LaunchEventDispatcher {

    interface Listener {
        fun onLaunchStart(args: Bundle)
        fun onLaunchSuccess(args: Bundle)
        fun onLaunchFailed(args: Bundle, errorCode: String, errorInfo: String?)
        fun onLaunchError(args: Bundle)
    }

    @JvmField
    val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    @JvmStatic
    fun createBundle(intent: Intent): Bundle {
        val bundle = Bundle()
        bundle.putString("appId", intent.getStringExtra("appId"))
        bundle.putString("session_id", intent.getStringExtra("session_id"))
        bundle.putString("startScene", intent.getStringExtra("startScene"))
        return bundle
    }

    @JvmStatic
    fun createResultBundle(result: LoadResult, intent: Intent): Bundle {
        val bundle = createBundle(intent)
        bundle.putBoolean("success", result.isLoadSuccess)
        bundle.putInt("errorCode", result.errorCode)
        bundle.putString("miniAppId", result.miniAppId)
        bundle.putString("gameName", result.loadedGameName)
        bundle.putString("gameType", result.gameType)
        bundle.putInt("versionId", result.versionId)
        bundle.putString("versionName", result.versionName)
        return bundle
    }
}
