package unnamed;

import com.taptap.lite.host.AppHost;

import java.util.HashSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * A launch controller's view of the account host for the age check: who is signed in, the
 * profile whose age group admits a launch, and the checks under way. An age check fetched ahead
 * of a launch is kept as prefetchedCheck (id, future, time) for the launch to take; the futures
 * of checks under way are in pendingFutures. Both under lock.
 */
public final class HostSession {
    public final AppHost api;
    // The worker the admission checks run on.
    public final ExecutorService executor;
    public final Object lock = new Object();
    public TimedPair prefetchedCheck;
    public final HashSet<Future<?>> pendingFutures = new HashSet<>();

    public HostSession(AppHost api, ExecutorService executor) {
        this.api = api;
        this.executor = executor;
    }

    /** Released with the account host: no check starts or is kept after its shutdown. */
    public boolean getReleased() {
        synchronized (api.lock) {
            return api.closed;
        }
    }

    public AccountSession currentSession() {
        return api.currentSession();
    }

    /** The game the host holds a session credential for; empty when there is none. */
    public AuthCredential currentGame() {
        AuthCredential credential;
        synchronized (api.lock) {
            credential = api.gameCredential;
        }
        return credential != null ? credential : new AuthCredential("", "", "", 0);
    }

    public void releaseFuture(Future<?> future) {
        synchronized (lock) {
            pendingFutures.remove(future);
        }
    }

    /**
     * The profile a prefetched check fetched. Its failure is thrown as the check's own error; an
     * interrupt or a cancelled check refuses the launch.
     */
    public JSONObject awaitIdentity(Future<?> future) {
        try {
            return (JSONObject) future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            String message = cause != null ? cause.getMessage() : null;
            throw message != null && !message.isEmpty() ? new LaunchCheckException(message)
                    : new LaunchCheckException("\u9632\u6c89\u8ff7\u6821\u9a8c\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw LaunchCheckException.interrupted();
        } catch (CancellationException e) {
            throw LaunchCheckException.interrupted();
        }
    }
}
