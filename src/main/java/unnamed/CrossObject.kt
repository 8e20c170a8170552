package unnamed

import android.content.Intent
import android.content.res.Configuration

/**
 * A native object bound to a script object of the game's page: a native handle and the script
 * side's handle, the calls that the script side makes on it (onCrossMethod), and the page's
 * lifecycle. The object manager keeps them by native handle.
 */
interface CrossObject {
    val nativeHandle: Long
    val jsHandle: Long

    /** The simple class name, which the script side creates its counterpart by. */
    val className: String
    var disposed: Boolean

    fun dispose()

    /** Called once the object is bound and registered, with the page it belongs to. */
    fun onInitCrossObject(page: GameHost)

    /** A call of the script side: its method and JSON arguments; the result goes back to it. */
    fun onCrossMethod(param: RequestPayload): CrossResult

    fun reset()

    fun onShow()

    fun onHide()

    fun onPageDestroy()

    fun onConfigurationChanged(newConfig: Configuration?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
