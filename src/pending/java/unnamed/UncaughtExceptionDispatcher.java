/*
 * Passes an exception to the platform's uncaught-exception pre-handler, found through a reflected
 * static Thread method; on API levels outside 26–27 handleException does nothing. The lookup
 * result, the Method or null, is stored in preHandler so later calls reuse it instead of
 * reflecting again.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtExceptionDispatcher extends ContextElementBase
		implements ExceptionHandlerElement {
	private volatile Object preHandler;

	public UncaughtExceptionDispatcher() {
		super(HostBridge.variantFive);
		// The instance itself serves as the not-looked-up sentinel, because null already means the
		// lookup failed.
		this.preHandler = this;
	}

	// On API 26-27 the platform pre-handler is looked up reflectively and cached; "this" marks "not looked up yet".
	public final void handleException(Throwable ex) throws IllegalAccessException,
			InvocationTargetException {
		Method method;
		int sdkInt = Build.VERSION.SDK_INT;
		if (26 <= sdkInt && sdkInt < 28) {
			UncaughtExceptionDispatcher dispatcher = this;
			Object cached = dispatcher.preHandler;
			if (cached != this) {
				method = (Method)cached;
			} else {
				try {
					method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler",
							new Class[0]);
				} catch (Throwable error) {
					method = null;
				}
				// A method that is not both public and static is rejected, since it is invoked
				// below with a null receiver.
				if (method != null && (!Modifier.isPublic(method.getModifiers())
						|| !Modifier.isStatic(method.getModifiers()))) {
					method = null;
				}
				dispatcher.preHandler = method;
			}
			Object handlerObject = method != null ? method.invoke(null, new Object[0]) : null;
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
					(Thread.UncaughtExceptionHandler)(handlerObject instanceof Thread.UncaughtExceptionHandler
					? handlerObject
					: null);
			if (uncaughtExceptionHandler != null) {
				uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), ex);
			}
		}
	}
}
