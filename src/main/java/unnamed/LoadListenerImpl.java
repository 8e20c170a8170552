package unnamed;

/**
 * The load listener UpdateDialogCoroutine registers with LoadResultDispatcher: for each
 * registration, a load served from the cache launches the load-result startup task once.
 */
public final class LoadListenerImpl {
    public static final LoadListenerImpl INSTANCE = new LoadListenerImpl();

    private LoadListenerImpl() {
    }
}
