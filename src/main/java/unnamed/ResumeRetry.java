package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.u3d.webglhost.Host;
import com.u3d.webglhost.runtime.TJGameHandle;

import java.lang.ref.WeakReference;

/**
 * The native game's resume record: which app, activity, game handle and game view were running
 * when the page drew its first frame, so a later resume can check it is still the same game. A
 * resume poll (ResumeCheckTask) runs only while its token is the current one.
 */
public final class ResumeRetry {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static String lastAppId = "";
    public static WeakReference<Activity> activityRef;
    public static WeakReference<TJGameHandle> handleRef;
    public static WeakReference<Host> ownerRef;
    public static String lastResumeKey;
    public static int currentToken;

    private ResumeRetry() {
    }

    public static void clear() {
        lastAppId = "";
        activityRef = null;
        handleRef = null;
        ownerRef = null;
    }

    /** Records the page's game (DispatchTask6 kind 10 clears the old record first). */
    public static void startRetry(IGamePageHost page) {
        new DispatchTask6(page, 10).invoke();
    }

    /** Ends the running poll: its token is no longer current. */
    public static void finish() {
        currentToken++;
    }

    public static void stopRetry() {
        finish();
    }

    /** The page is gone: no poll runs and the record is dropped. */
    public static void cancelRetry() {
        finish();
        clear();
    }
}
