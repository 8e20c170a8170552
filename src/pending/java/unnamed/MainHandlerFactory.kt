/*
 * Builds main-thread Handlers whose messages are asynchronous, which Looper sync barriers do not
 * hold back. An instance bound to the main looper is built once, when the object loads.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainHandlerFactory {
	/**
	 * Any failure while building it, such as a reflection error, leaves this null instead of
	 * failing object initialization.
	 */
	private val asyncHandlerResult: AsyncHandlerDispatcher? = runCatching {
		AsyncHandlerDispatcher(createAsyncHandler(Looper.getMainLooper()), false)
	}.getOrNull()

	@Volatile
	private var choreographer: Choreographer? = null

	fun createAsyncHandler(looper: Looper): Handler {
		// API 28 and later expose the static Handler.createAsync. Older versions need the hidden
		// (Looper, Callback, boolean) constructor, with true as the async flag. If that
		// constructor is missing, a plain synchronous Handler is returned.
		if (Build.VERSION.SDK_INT >= 28) {
			val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
			return method.invoke(null, looper) as Handler
		} else {
			val constructorWithAsyncArg: Constructor<Handler>
			try {
				val parameterTypes = arrayOf<Class<*>>(
					Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType!!
				)
				constructorWithAsyncArg = Handler::class.java.getDeclaredConstructor(*parameterTypes)
			} catch (ignored: NoSuchMethodException) {
				// Could not find the constructor with 'async' argument, fallback to default
				return Handler(looper)
			}

			// Invoke the constructor to get the wanted Handler
			return constructorWithAsyncArg.newInstance(looper, null, true)
		}
	}
}
