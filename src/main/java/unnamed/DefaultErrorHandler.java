package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * The exception handler of the download and offline-resource scopes: a coroutine that fails there
 * is logged instead of taking the process down.
 */
public final class DefaultErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    private static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

    private DefaultErrorHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    public static DefaultErrorHandler defaultHandler() {
        return INSTANCE;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        AppLog.logger.e("CoroutineScope", "uncaught coroutine failure", exception);
    }
}
