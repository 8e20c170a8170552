/*
 * Holds a context, a payload, callbacks and a presenter for preloading video into a view. The
 * constructor builds the presenter by wrapping the view in a source setter and then in a
 * completion guard. Static helpers post work to the main thread and swallow a WrappedException
 * thrown by that work. Such an exception is logged only the first time, as tracked by a shared
 * static flag.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melritec.nsh.NshView;

public final class LiteVideoPreloader {
    /**
     * Shared by every instance and read and written only under the class lock in
     * runIgnoringPreload, so the warning is logged once until something resets it.
     */
    public static boolean loggedPreloadWarning;

    public final Context context;
    public final Object payload;
    public final PreloadCallbacks callbacks;
    public final CompletionGuard presenter;

    /**
     * The view is wrapped twice: first in a VideoPreloadSourceSetter, then in a CompletionGuard.
     * Only the guard is kept, as presenter.
     */
    public LiteVideoPreloader(Context context, NshView presenterView, Object payload, PreloadCallbacks callbacks) {
        CompletionGuard typedPresenter;
        this.context = context;
        this.payload = payload;
        this.callbacks = callbacks;

        VideoPreloadSourceSetter sourceSetter = new VideoPreloadSourceSetter(presenterView);
        typedPresenter = new CompletionGuard(sourceSetter);
        this.presenter = typedPresenter;
    }

    // Presenter steps that touch the view run on the main thread.
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs a presenter step on the main thread; a view without preload support is logged once. */
    public static void dispatch(Runnable task) {
        mainHandler.post(() -> runIgnoringPreload(task));
    }

    /**
     * Only WrappedException is caught; any other exception thrown by the block propagates to the
     * caller, or to the main looper when run through dispatch.
     */
    public static void runIgnoringPreload(Runnable block) {
        try {
            block.run();
        } catch (WrappedException ex) {
            // The check and the set happen under one lock, so two threads failing together still
            // log a single warning.
            synchronized (LiteVideoPreloader.class) {
                if (!loggedPreloadWarning) {
                    loggedPreloadWarning = true;
                    Log.w("lite-video", "preload intent not applied: " + ex.getCause());
                }
            }
        }
    }

    /**
     * Returns param only when it is a String no longer than maxLength; anything else gives "". For
     * example, with maxLength 5, "hello" is returned, while "hello!", null or an Integer all give
     * "".
     */
    public static String shortStringOrEmpty(int maxLength, Object param) {
        if (param instanceof String) {
            String s = (String) param;
            if (s.length() <= maxLength) {
                return s;
            }
        }
        return "";
    }
}
