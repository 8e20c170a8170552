package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.byazt.fn.Downloader;
import com.byazt.qw.BaseLandingPageActivity;
import com.byazt.sk.BizWebView;
import com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoActivity;
import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;
import com.tds.tapdb.sdk.TapDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.libsdl.urhox.HIDDeviceManager;

import xd.dradabex.game.SCEGameLauncher;

/**
 * Runs one of many unrelated jobs, chosen by taskType; target must be the type the matching case
 * casts it to, or the cast throws ClassCastException.
 */
public final class TaskRunnable3 implements Runnable {
    public final int taskType;
    public final Object target;

    public TaskRunnable3(Object obj, int type) {
        this.taskType = type;
        this.target = obj;
    }

    /**
     * Does nothing until a result exists. A non-null value goes to the success listeners; a null
     * value is treated as failure and passes taskResult.error, which may itself be null.
     */
    private final void notifyResult() {
        if (((AsyncResultTask) this.target).result == null) {
            return;
        }
        TaskResult taskResult = ((AsyncResultTask) this.target).result;
        Object obj = taskResult.value;
        if (obj != null) {
            AsyncResultTask asyncResultTask = (AsyncResultTask) this.target;
            synchronized (asyncResultTask) {
                // Iterates a copy of the listener list, but callbacks still run while holding the
                // task's monitor.
                ArrayList arrayList = new ArrayList(asyncResultTask.successListeners);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    ((ResultCallback) arrayList.get(i)).onResult(obj);
                }
            }
            return;
        }
        AsyncResultTask asyncResultTask2 = (AsyncResultTask) this.target;
        Throwable th = taskResult.error;
        synchronized (asyncResultTask2) {
            ArrayList arrayList2 = new ArrayList(asyncResultTask2.failureListeners);
            if (!arrayList2.isEmpty()) {
                int size2 = arrayList2.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    ((ResultCallback) arrayList2.get(i2)).onResult(th);
                }
                return;
            }
            // Reached only when no failure listener is registered, so the error is never silently
            // dropped.
            ErrorLogger.logError("Lottie encountered an error but no failure listener was added:", th);
        }
    }

    /**
     * This constructor always selects task type 21; the lobby is not kept.
     */
    public TaskRunnable3(SCEGameLauncher sCEGameLauncher, XianxiaLobby lobby) {
        this.taskType = 21;
        this.target = sCEGameLauncher;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                final ListViewAutoScroller listViewAutoScroller = (ListViewAutoScroller) this.target;
                final View view = listViewAutoScroller.view;
                ScrollState scrollState = listViewAutoScroller.scrollState;
                // Does nothing once edge scrolling has been switched off.
                if (listViewAutoScroller.isScrollingEdge) {
                    // The first run after scrolling starts resets the timeline; endTime -1 means
                    // no stop has been requested yet.
                    if (listViewAutoScroller.isAnimating) {
                        listViewAutoScroller.isAnimating = false;
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.startTime = now;
                        scrollState.endTime = -1L;
                        scrollState.lastTime = now;
                        scrollState.progress = 0.5f;
                    }
                    // Keeps going while no stop time is set, or within stopDelay after it, and
                    // only while the list can still move.
                    if ((scrollState.endTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scrollState.endTime + scrollState.stopDelay) && listViewAutoScroller.canScrollFurther()) {
                        // Sends a single cancel event (action 3) so the view drops its own touch
                        // tracking once auto-scroll takes over.
                        if (listViewAutoScroller.touchActive) {
                            listViewAutoScroller.touchActive = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            view.onTouchEvent(obtain);
                            obtain.recycle();
                        }
                        // A zero lastTime means the timeline was never started, so no delta can be
                        // computed.
                        if (scrollState.lastTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float fraction = scrollState.computeFraction(currentTime);
                        long elapsed = currentTime - scrollState.lastTime;
                        scrollState.lastTime = currentTime;
                        // The fraction shapes speed as 4f(1-f), which peaks at f = 0.5. For
                        // example f = 0.5 gives 1.0, and with scale 2 and 16 ms elapsed the list
                        // moves 32 px. f = 0 or 1 gives no movement.
                        listViewAutoScroller.listView.scrollListBy((int) (scrollState.scale * (((((-4.0f) * fraction) * fraction) + (fraction * 4.0f)) * ((float) elapsed))));
                        WeakHashMap weakHashMap = ViewRegistry.tags;
                        // Reposts itself every animation frame until the condition above fails.
                        view.postOnAnimation(this);
                        return;
                    }
                    // Clearing the flag ends the frame loop.
                    listViewAutoScroller.isScrollingEdge = false;
                    return;
                }
                return;
            case 1:
                try {
                    androidx.activity.b.access$001((androidx.activity.b) this.target);
                    return;
                } catch (IllegalStateException e) {
                    // Only this state-loss message is swallowed; every other IllegalStateException
                    // is rethrown.
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                }
            case 2:
                ViewTransitionTask viewTransitionTask = (ViewTransitionTask) this.target;
                // The view transition is ended before the finisher runs.
                viewTransitionTask.container.endViewTransition(viewTransitionTask.child);
                viewTransitionTask.finisher.finish();
                return;
            case 3:
                ListDispatcher.dispatch(4, (ArrayList) this.target);
                return;
            case 4:
                PermissionDialog permissionDialog = (PermissionDialog) this.target;
                Activity activity = permissionDialog.activity;
                permissionDialog.getWindow();
                Handler handler = HandlerHolder.mainHandler;
                // Shows the dialog only while its activity is alive; otherwise it is silently
                // skipped.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    PermissionDialog.callSuperShow(permissionDialog);
                    return;
                }
                return;
            case 5:
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) this.target;
                dialogFragment.mOnDismissListener.onDismiss(dialogFragment.mDialog);
                return;
            case 6:
                DownloadResumeTask downloadResumeTask = (DownloadResumeTask) this.target;
                Downloader.getInstance(downloadResumeTask.context).resume(downloadResumeTask.request.getId());
                return;
            case 7:
                ProgressDrawable progressDrawable = (ProgressDrawable) this.target;
                progressDrawable.setRunning(true);
                progressDrawable.invalidateSelf();
                return;
            case 8:
                FastScrollerItemDecoration fastScrollerItemDecoration = (FastScrollerItemDecoration) this.target;
                ValueAnimator valueAnimator = fastScrollerItemDecoration.showHideAnimator;
                int state = fastScrollerItemDecoration.animationState;
                // State 1 cancels the running animator first, and state 2 starts directly. Any
                // other state leaves the animation alone.
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                fastScrollerItemDecoration.animationState = 3;
                // Fades from the current animated value down to 0 over 500 ms, so an interrupted
                // animation doesn't jump.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 9:
                ((androidx.fragment.app.f) this.target).d();
                return;
            case 10:
                ((androidx.fragment.app.s) this.target).x(true);
                return;
            case 11:
                ((AdSource) this.target).cancel(true);
                return;
            case 12:
                H5GameActivity h5GameActivity = (H5GameActivity) this.target;
                AtomicReference<ActivityState> atomicReference = h5GameActivity.activityState;
                // The watch stops for good once the game has started or loading has failed.
                if (h5GameActivity.gameStarted || h5GameActivity.loadFailed) {
                    h5GameActivity.stopBlankScreenWatch();
                    return;
                }
                // It also stops when the activity is going away or its state is DESTROYED or
                // FAILED.
                if (h5GameActivity.isFinishing() || h5GameActivity.isDestroyed() || atomicReference.get() == ActivityState.DESTROYED || atomicReference.get() == ActivityState.FAILED) {
                    h5GameActivity.stopBlankScreenWatch();
                    return;
                }
                if (!h5GameActivity.blankScreenWatch.pending) {
                    // The time checked is totalPausedTime plus the time since pauseStartTime. That
                    // second part counts only when pauseStartTime > 0, and is clamped to 0 if
                    // negative.
                    long pausedTime = h5GameActivity.totalPausedTime;
                    long pauseElapsed = 0;
                    if (h5GameActivity.pauseStartTime > 0) {
                        pauseElapsed = SystemClock.elapsedRealtime() - h5GameActivity.pauseStartTime;
                        if (pauseElapsed < 0) {
                            pauseElapsed = 0;
                        }
                    }
                    long totalElapsed = pauseElapsed + pausedTime;
                    // The limit is 90 000 ms. For example, 85 000 ms accumulated plus 6 000 ms in
                    // progress gives 91 000, which shows the error.
                    if (totalElapsed >= 90000) {
                        h5GameActivity.logArrival("blankScreenTimeout", "elapsedMs=" + totalElapsed);
                        h5GameActivity.showBlankScreenError();
                        return;
                    }
                    // Below the limit, it checks again in 1 s.
                    h5GameActivity.mainHandler.postDelayed(h5GameActivity.blankScreenRunnable, 1000L);
                    return;
                }
                // When the watch is pending, this tick hands off to first-frame handling instead.
                h5GameActivity.handleFirstFrameRendered();
                return;
            case 13:
                H5LoadProgressMonitor h5LoadProgressMonitor = (H5LoadProgressMonitor) this.target;
                // Sampling stops silently once the monitor is released, was never started, or its
                // WebView has been collected.
                if (!h5LoadProgressMonitor.started || h5LoadProgressMonitor.released) {
                    return;
                }
                WeakReference weakReference = (WeakReference) h5LoadProgressMonitor.webViewRef;
                IGameWebView iGameWebView = weakReference != null ? (IGameWebView) weakReference.get() : null;
                if (iGameWebView == null) {
                    return;
                }
                long endPositionMs = h5LoadProgressMonitor.endPositionMs;
                try {
                    // The script returns a frame count for the last second, "static_content" for a
                    // visible clickable labelled button, 0 for nothing rendered, or -1 if the
                    // script throws. On first use it wraps requestAnimationFrame to count frames.
                    iGameWebView.evaluateJavascript("(function() {\n  try {\n    var h = window.__tapH5BlankFps;\n    if (!h && typeof window.requestAnimationFrame === \"function\") {\n      h = {\n        orig: window.requestAnimationFrame.bind(window),\n        count: 0,\n        lastFps: 0,\n        ts: performance.now()\n      };\n      window.__tapH5BlankFps = h;\n      window.requestAnimationFrame = function(cb) {\n        return h.orig(function(t) {\n          h.count++;\n          if (t - h.ts >= 1000) {\n            h.lastFps = h.count;\n            h.count = 0;\n            h.ts = t;\n          }\n          return cb(t);\n        });\n      };\n    }\n    var fps = h ? Math.max(h.lastFps, h.count) : 0;\n    if (fps > 0) return fps;\n\n    // Static menus can be painted without animation callbacks. Require\n    // a visible, hit-testable button as well as a browser paint.\n    if (document.visibilityState !== \"visible\" ||\n        !performance.getEntriesByName(\"first-contentful-paint\", \"paint\").length) return 0;\n    var navigation = performance.getEntriesByType(\"navigation\")[0];\n    if (navigation && navigation.responseStatus >= 400) return 0;\n    var buttons = document.querySelectorAll('button, [role=\"button\"]');\n    for (var i = 0; i < Math.min(buttons.length, 32); i++) {\n      var button = buttons[i];\n      if (button.closest(':disabled, [aria-disabled=\"true\"], [aria-busy=\"true\"], [inert]')) continue;\n      var bounds = button.getBoundingClientRect();\n      var left = Math.max(0, bounds.left);\n      var right = Math.min(window.innerWidth, bounds.right);\n      var top = Math.max(0, bounds.top);\n      var bottom = Math.min(window.innerHeight, bounds.bottom);\n      if (left >= right || top >= bottom) continue;\n      var hit = document.elementFromPoint((left + right) / 2, (top + bottom) / 2);\n      if (!hit || !button.contains(hit)) continue;\n      if (!(button.innerText || \"\").trim() && !button.getAttribute(\"aria-label\")) continue;\n      var visible = true;\n      for (var element = button; element; element = element.parentElement) {\n        var style = window.getComputedStyle(element);\n        if (style.visibility !== \"visible\" || Number(style.opacity) === 0) {\n          visible = false;\n          break;\n        }\n      }\n      if (visible) return \"static_content\";\n    }\n    return 0;\n  } catch (e) {\n    return -1;\n  }\n})();", new GameLoadCallback(h5LoadProgressMonitor, endPositionMs, 0));
                } catch (Throwable th) {
                    // Failures are only logged. The repost below sits outside the try, so sampling
                    // continues every second regardless.
                    Logger3.INSTANCE.e("H5LoadProgressMonitor", "Failed to sample WebView rendering", th);
                }
                ((Handler) h5LoadProgressMonitor.handler).postDelayed(this, 1000L);
                return;
            case 14:
                H5GamePerformanceStats h5GamePerformanceStats = H5GamePerformanceStats.INSTANCE;
                RenderSession renderSession = (RenderSession) this.target;
                H5GameActivity h5GameActivity3 = (H5GameActivity) renderSession.hostRef.get();
                if (h5GameActivity3 == null || h5GameActivity3.isFinishing() || h5GameActivity3.isDestroyed()) {
                    if (h5GameActivity3 != null) {
                        // The two-argument remove drops the map entry only if it still points to
                        // this session.
                        H5GamePerformanceStats.frameMetricsByActivity.remove(Integer.valueOf(h5GameActivity3.hashCode()), renderSession);
                    }
                    H5GamePerformanceStats.stopFrameMonitoring(renderSession);
                } else {
                    float refreshRate = H5GamePerformanceStats.getRefreshRate3(h5GameActivity3);
                    // Nanoseconds per frame, with a floor of 4 000 000. For example, 60 Hz gives
                    // 16 666 666, while 300 Hz gives 3 333 333, which is raised to 4 000 000.
                    long frameInterval = (long) (1.0E9f / refreshRate);
                    if (frameInterval < 4000000) {
                        frameInterval = 4000000;
                    }
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long interval = 0L;
                    long costTime = 0L;
                    WindowMetrics2 sample = null;
                    // Timing fields are read and updated under the session lock, and only while
                    // the session is running; otherwise no sample is taken.
                    synchronized (renderSession) {
                        if (renderSession.running) {
                            interval = elapsedRealtime - renderSession.lastFrameNanos;
                            // Interval is forced to at least 1 so a repeated or backwards clock
                            // reading never yields zero or a negative value.
                            if (interval < 1) {
                                interval = 1;
                            }
                            long sinceStart = elapsedRealtime - renderSession.token;
                            // Cost time is clamped to 0 if the clock reads earlier than the start
                            // token.
                            costTime = sinceStart >= 0 ? sinceStart : 0L;
                            float max = Math.max(renderSession.targetFps, refreshRate);
                            sample = renderSession.frameStats.sample(interval, max);
                            renderSession.lastFrameNanos = elapsedRealtime;
                            renderSession.targetFps = refreshRate;
                            renderSession.frameIntervalNanos = frameInterval;
                        }
                    }
                    if (sample != null) {
                        // Resident set size from /proc/self/status, or -1 when it can't be read.
                        long memory;
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/self/status")), TextCharsets.DEFAULT_CHARSET), 8192)) {
                            String line;
                            do {
                                line = reader.readLine();
                            } while (line != null && !line.startsWith("VmRSS:"));
                            if (line != null) {
                                // Keeps only the leading digits. For example, "VmRSS:   123456 kB"
                                // gives 123456.
                                String value = line.substring("VmRSS:".length()).trim();
                                int length = value.length();
                                for (int i = 0; i < length; i++) {
                                    if (!Character.isDigit(value.charAt(i))) {
                                        value = value.substring(0, i);
                                        break;
                                    }
                                }
                                try {
                                    memory = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    memory = -1L;
                                }
                            } else {
                                memory = -1L;
                            }
                        } catch (Throwable th) {
                            memory = -1L;
                        }
                        IRunningGameInfo info;
                        try {
                            // Any failure to get game info skips the report instead of aborting
                            // the tick.
                            info = h5GameActivity3.getRunningGameInfo();
                        } catch (Throwable th) {
                            info = null;
                        }
                        if (info != null) {
                            HostTrackerLogUtils hostTrackerLogUtils = HostTrackerLogUtils.INSTANCE;
                            JSONObject apmJson = new JSONObject();
                            try {
                                ApiException3.putGameInfo(apmJson, info);
                                apmJson.put("fps", sample.fps);
                                apmJson.put("jank", sample.jank);
                                apmJson.put("big_jank", sample.bigJank);
                                // Memory is omitted from the report when it couldn't be read.
                                if (memory >= 0L) {
                                    apmJson.put("memory", memory);
                                }
                                apmJson.put("interval", interval);
                                apmJson.put("cost_time", costTime);
                                hostTrackerLogUtils.sendApm("minigame_performance", apmJson);
                            } catch (Throwable th) {
                                throw sneakyThrow(th);
                            }
                        }
                    }
                }
                RenderSession renderSession2 = (RenderSession) this.target;
                synchronized (renderSession2) {
                    // Reschedules every 15 s, checked under the lock, so a stopped session gets no
                    // further ticks.
                    if (renderSession2.running) {
                        ((Handler) H5GamePerformanceStats.mainHandler.getValue()).postDelayed(this, 15000L);
                    }
                }
                return;
            case 15:
                ((HIDDeviceManager) this.target).chromebookConnectionHandler();
                return;
            case 16:
                AdSession adSession = (AdSession) this.target;
                // Only the caller that clears the completer removes the pending callback, so this
                // runs at most once per task.
                if (((TimedCallableFuture) adSession.task).completer.getAndSet(null) != null) {
                    ((Handler) adSession.handler).removeCallbacks((TimedCallableFuture) adSession.task);
                    return;
                }
                return;
            case 17:
                ListFuture listFuture = (ListFuture) this.target;
                // Drops both references so the held value and callback can be collected.
                listFuture.value = null;
                listFuture.callback = null;
                return;
            case 18:
                Object obj;
                // The field is swapped out under the lock and the call is made after releasing it,
                // so the lock isn't held during that call.
                synchronized (((androidx.lifecycle.b) this.target).a) {
                    androidx.lifecycle.b liveData = (androidx.lifecycle.b) this.target;
                    obj = liveData.f;
                    liveData.f = androidx.lifecycle.b.k;
                }
                ((androidx.lifecycle.b) this.target).j(obj);
                return;
            case 19:
                ((BatchFlusher) this.target).flush();
                return;
            case 20:
                notifyResult();
                return;
            case 21:
                URL url = null;
                try {
                    url = new URL(" https://assets.example/icons/mipmap-xxxhdpi/icon.png");
                } catch (MalformedURLException e3) {
                    e3.printStackTrace();
                }
                try {
                    // Blocking network I/O runs on the calling thread; only the decoded bitmap is
                    // handed to the UI thread. decodeStream yields null when the data isn't a
                    // decodable image.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    Bitmap decodeStream = BitmapFactory.decodeStream(inputStream);
                    ((SCEGameLauncher) this.target).runOnUiThread(new TaskRunnable2(this, decodeStream, 13, false));
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return;
            case 22:
                NavBarController navBarController = (NavBarController) this.target;
                navBarController.host.hideNavBar();
                // The waiting flag is cleared only after the hide call returns.
                navBarController.host.waitingForHideNavBar = false;
                return;
            case 23:
                try {
                    drainQueue();
                    return;
                } catch (Error e4) {
                    synchronized (((Executor2) this.target).queue) {
                        ((Executor2) this.target).state = 1;
                    }
                    throw e4;
                }
            case 24:
                ((StaggeredGridLayoutManager) this.target).s0();
                return;
            case 25:
                TTFullScreenVideoActivity tTFullScreenVideoActivity = (TTFullScreenVideoActivity) this.target;
                // getAndSet makes the call below happen only on the first run.
                if (!tTFullScreenVideoActivity.o.getAndSet(true)) {
                    com.byazt.cm.l.k().k(tTFullScreenVideoActivity.qy, String.valueOf(tTFullScreenVideoActivity.io));
                    return;
                }
                return;
            case 26:
                BaseLandingPageActivity baseLandingPageActivity = ((NetworkChangeReceiver) this.target).activity;
                BizWebView webView = baseLandingPageActivity.w;
                if (webView != null) {
                    webView.loadUrl(baseLandingPageActivity.e_2);
                    return;
                }
                return;
            case 27:
                IdentityType identityType = IdentityType.USER;
                // Polls every 100 ms until the TapDB instance is ready; an interrupt ends the
                // task.
                while (true) {
                    TapDB current = TapDB.c();
                    if (current == null || !current.b || current.h == null) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e5) {
                            e5.printStackTrace();
                            return;
                        }
                    } else {
                        TapDB tapDB = TapDB.c();
                        // Only the USER identity waits for this field in 100 ms steps; DEVICE
                        // proceeds at once.
                        while (tapDB.i == null && ((IdentityType) this.target) == identityType) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e6) {
                                e6.printStackTrace();
                                return;
                            }
                        }
                        JSONObject jSONObject;
                        try {
                            jSONObject = new JSONObject(tapDB.e);
                        } catch (Throwable th) {
                            throw sneakyThrow(th);
                        }
                        try {
                            jSONObject.put(TapDB.w ? "client_id" : "index", TapDB.c().g);
                            Object identity = this.target;
                            if (identity == IdentityType.DEVICE) {
                                jSONObject.put("device_id", tapDB.h);
                            } else if (identity == identityType) {
                                jSONObject.put("user_id", tapDB.i);
                            }
                            jSONObject.put("device", "Android");
                            jSONObject.put("channel", tapDB.f);
                            StringBuilder sb = new StringBuilder();
                            // The endpoint host depends on whether the region is CN.
                            sb.append(TapDB.v == Region2.CN ? "https://se.tapdb.net/" : "https://se.tapdb.ap-sg.tapapis.com/");
                            sb.append("api/attribution");
                            JSONObject post = ApiException3.post(sb.toString(), jSONObject);
                            if (!post.has("data")) {
                                CommonUtils3.warn("requestAttributionResult Unexpected Response " + post.toString());
                                new RuntimeException("requestAttributionResult Unexpected Response " + post.toString());
                            } else {
                                JSONObject data = (JSONObject) post.get("data");
                            }
                            throw null;
                        } catch (Exception e8) {
                            e8.printStackTrace();
                            CommonUtils3.report(e8);
                            throw null;
                        }
                    }
                }
            default:
                ((DelayedTask) this.target).execute(0);
                return;
        }
    }

    /**
     * Runs queued runnables one at a time until the queue is empty.
     */
    public void drainQueue() {
        int started = 0;
        boolean interrupted = false;
        try {
            while (true) {
                ArrayDeque queue = ((Executor2) this.target).queue;
                Runnable runnable;
                synchronized (queue) {
                    // On the first pass, state 4 means another drain is already active, so this
                    // one returns without running anything. Otherwise it claims the queue and
                    // counts the run.
                    if (started == 0) {
                        Executor2 executor = (Executor2) this.target;
                        if (executor.state == 4) {
                            return;
                        }
                        executor.runCount++;
                        executor.state = 4;
                        started = 1;
                    }
                    runnable = (Runnable) ((Executor2) this.target).queue.poll();
                    // An empty queue puts state back to 1 under the same lock that enqueuers use.
                    if (runnable == null) {
                        ((Executor2) this.target).state = 1;
                        return;
                    }
                }
                // Clears the interrupt flag before each task so one task's interrupt doesn't leak
                // into the next, while remembering that it happened.
                interrupted |= Thread.interrupted();
                try {
                    // Tasks run outside the queue lock. A RuntimeException is logged and draining
                    // continues, but an Error propagates.
                    runnable.run();
                } catch (RuntimeException e) {
                    LogUtils.logError("SequentialExecutor", "Exception while executing runnable " + runnable, e);
                }
            }
        } finally {
            // Restore the interrupt flag cleared while running queued tasks.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Rethrows {@code thrown} without requiring a checked-exception declaration. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
