/*
 * Runs one of four main-thread or background jobs chosen by an integer task type, casting a single
 * stored target to the class that job expects. Types 13 and 14 are self-rescheduling: each run
 * samples something and then posts this same runnable again, so one instance forms a repeating
 * loop until its target reports inactive. Type 13 polls a game WebView once per second for
 * rendering progress, type 14 reports frame, jank and memory statistics every 15 seconds, type 4
 * shows a permission dialog, and type 21 downloads an icon bitmap and hands it to the UI thread.
 * Any other type does nothing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;
import com.taptap.instantgame.capability.utils.TrackExtKt;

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

import org.json.JSONObject;

import kotlin.text.Charsets;

import xd.dradabex.game.SCEGameLauncher;

public final class TaskRunnable3 implements Runnable {
    /**
     * Chooses the branch in run(); also fixes how target is cast: 4 PermissionDialog, 13
     * H5LoadProgressMonitor, 14 RenderSession, 21 SCEGameLauncher.
     */
    public final int taskType;
    public final Object target;

    /**
     * The caller must pair the type with a target of the matching class, or run() fails with a
     * ClassCastException.
     */
    public TaskRunnable3(Object obj, int type) {
        this.taskType = type;
        this.target = obj;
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
            case 4:
                PermissionDialog permissionDialog = (PermissionDialog) this.target;
                Activity activity = permissionDialog.activity;
                permissionDialog.getWindow();
                Handler handler = MainHandlerHolder.handler;
                // The dialog is only shown while its activity is still alive; a destroyed or
                // finishing activity makes this run a no-op.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    PermissionDialog.showNow(permissionDialog);
                    return;
                }
                return;
            case 13:
                H5LoadProgressMonitor h5LoadProgressMonitor = (H5LoadProgressMonitor) this.target;
                // Sampling stops silently once the monitor is released (release() clears the
                // active flag), was never started, or its WebView has been collected.
                if (!h5LoadProgressMonitor.activeOrCanceled) {
                    return;
                }
                WeakReference weakReference = (WeakReference) h5LoadProgressMonitor.webViewOrDownloader;
                IGameWebView iGameWebView = weakReference != null ? (IGameWebView) weakReference.get() : null;
                if (iGameWebView == null) {
                    return;
                }
                // Captured before sampling and passed to the callback so the result is judged
                // against this monitor's end position.
                long endPositionMs = h5LoadProgressMonitor.endPositionMs;
                try {
                    // The script wraps requestAnimationFrame once, counting frames per second, and
                    // yields the fps when positive, "static_content" when a visible, enabled,
                    // hit-testable labelled button exists after first paint, 0 otherwise, or -1 on
                    // a script error; GameLoadCallback receives that value asynchronously.
                    iGameWebView.evaluateJavascript("(function() {\n  try {\n    var h = window.__tapH5BlankFps;\n    if (!h && typeof window.requestAnimationFrame === \"function\") {\n      h = {\n        orig: window.requestAnimationFrame.bind(window),\n        count: 0,\n        lastFps: 0,\n        ts: performance.now()\n      };\n      window.__tapH5BlankFps = h;\n      window.requestAnimationFrame = function(cb) {\n        return h.orig(function(t) {\n          h.count++;\n          if (t - h.ts >= 1000) {\n            h.lastFps = h.count;\n            h.count = 0;\n            h.ts = t;\n          }\n          return cb(t);\n        });\n      };\n    }\n    var fps = h ? Math.max(h.lastFps, h.count) : 0;\n    if (fps > 0) return fps;\n\n    // Static menus can be painted without animation callbacks. Require\n    // a visible, hit-testable button as well as a browser paint.\n    if (document.visibilityState !== \"visible\" ||\n        !performance.getEntriesByName(\"first-contentful-paint\", \"paint\").length) return 0;\n    var navigation = performance.getEntriesByType(\"navigation\")[0];\n    if (navigation && navigation.responseStatus >= 400) return 0;\n    var buttons = document.querySelectorAll('button, [role=\"button\"]');\n    for (var i = 0; i < Math.min(buttons.length, 32); i++) {\n      var button = buttons[i];\n      if (button.closest(':disabled, [aria-disabled=\"true\"], [aria-busy=\"true\"], [inert]')) continue;\n      var bounds = button.getBoundingClientRect();\n      var left = Math.max(0, bounds.left);\n      var right = Math.min(window.innerWidth, bounds.right);\n      var top = Math.max(0, bounds.top);\n      var bottom = Math.min(window.innerHeight, bounds.bottom);\n      if (left >= right || top >= bottom) continue;\n      var hit = document.elementFromPoint((left + right) / 2, (top + bottom) / 2);\n      if (!hit || !button.contains(hit)) continue;\n      if (!(button.innerText || \"\").trim() && !button.getAttribute(\"aria-label\")) continue;\n      var visible = true;\n      for (var element = button; element; element = element.parentElement) {\n        var style = window.getComputedStyle(element);\n        if (style.visibility !== \"visible\" || Number(style.opacity) === 0) {\n          visible = false;\n          break;\n        }\n      }\n      if (visible) return \"static_content\";\n    }\n    return 0;\n  } catch (e) {\n    return -1;\n  }\n})();", new GameLoadCallback(h5LoadProgressMonitor, endPositionMs, 0));
                } catch (Throwable th) {
                    ContainerLog.INSTANCE.e("H5LoadProgressMonitor", "Failed to sample WebView rendering", th);
                }
                ((Handler) h5LoadProgressMonitor.handlerOrPlan).postDelayed(this, 1000L);
                return;
            case 14:
                H5GamePerformanceStats h5GamePerformanceStats = H5GamePerformanceStats.INSTANCE;
                RenderSession renderSession = (RenderSession) this.target;
                H5GameActivity h5GameActivity3 = (H5GameActivity) renderSession.hostRef.get();
                // A gone or closing host ends monitoring and drops this session from the
                // per-activity map, using the two-argument remove so a newer session for the same
                // activity is left untouched.
                if (h5GameActivity3 == null || h5GameActivity3.isFinishing() || h5GameActivity3.isDestroyed()) {
                    if (h5GameActivity3 != null) {
                        H5GamePerformanceStats.frameMetricsByActivity.remove(Integer.valueOf(h5GameActivity3.hashCode()), renderSession);
                    }
                    H5GamePerformanceStats.stopFrameMonitoring(renderSession);
                } else {
                    float refreshRate = H5GamePerformanceStats.getRefreshRate3(h5GameActivity3);
                    // Frame interval in nanoseconds from the display rate, floored at 4,000,000
                    // (250 Hz): at 60 Hz it is 16,666,666, at 300 Hz the raw 3,333,333 is raised
                    // to 4,000,000.
                    long frameInterval = (long) (1.0E9f / refreshRate);
                    if (frameInterval < 4000000) {
                        frameInterval = 4000000;
                    }
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long interval = 0L;
                    long costTime = 0L;
                    FrameJankStats sample = null;
                    // Fields are read and updated under the session lock so the tick sees a
                    // consistent snapshot; a session that stopped meanwhile yields no sample.
                    synchronized (renderSession) {
                        if (renderSession.running) {
                            // Time since the previous tick, clamped to at least 1 so drainStats
                            // never gets zero or a negative span.
                            interval = elapsedRealtime - renderSession.lastFrameNanos;
                            if (interval < 1) {
                                interval = 1;
                            }
                            long sinceStart = elapsedRealtime - renderSession.token;
                            // Time since the session's start token, floored at 0.
                            costTime = sinceStart >= 0 ? sinceStart : 0L;
                            // The higher of the previous and current rates is used, so a rate
                            // change between ticks doesn't understate the expected frame count.
                            float max = Math.max(renderSession.targetFps, refreshRate);
                            sample = renderSession.frameStats.drainStats(interval, max);
                            // Stored for the next tick's interval and rate comparison.
                            renderSession.lastFrameNanos = elapsedRealtime;
                            renderSession.targetFps = refreshRate;
                            renderSession.frameIntervalNanos = frameInterval;
                        }
                    }
                    if (sample != null) {
                        // Resident set size from /proc/self/status, or -1 when it can't be read.
                        long memory;
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/self/status")), Charsets.UTF_8), 8192)) {
                            String line;
                            do {
                                line = reader.readLine();
                            } while (line != null && !line.startsWith("VmRSS:"));
                            if (line != null) {
                                // For a line such as "VmRSS:    123456 kB" this keeps "123456 kB",
                                // and the loop below cuts it at the first non-digit to "123456"; a
                                // value with no leading digit becomes empty and fails parsing,
                                // giving -1.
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
                            // Failures here just skip reporting for this tick rather than ending
                            // the loop.
                            info = h5GameActivity3.getRunningGameInfo();
                        } catch (Throwable th) {
                            info = null;
                        }
                        if (info != null) {
                            HostTrackerLogUtils hostTrackerLogUtils = HostTrackerLogUtils.INSTANCE;
                            JSONObject apmJson = new JSONObject();
                            try {
                                TrackExtKt.addPerformanceCommonInfo(apmJson, info);
                                apmJson.put("fps", sample.fps);
                                apmJson.put("jank", sample.jank);
                                apmJson.put("big_jank", sample.bigJank);
                                // Memory is left out of the event instead of sending -1 when it
                                // couldn't be read.
                                if (memory >= 0L) {
                                    apmJson.put("memory", memory);
                                }
                                apmJson.put("interval", interval);
                                apmJson.put("cost_time", costTime);
                                hostTrackerLogUtils.sendApm("minigame_performance", apmJson);
                            } catch (Throwable th) {
                                // Errors from building or sending the event escape run()
                                // unchecked, so the reschedule below is skipped for this tick.
                                throw sneakyThrow(th);
                            }
                        }
                    }
                }
                // Rescheduled every 15 seconds only while the session's running flag is still set;
                // once it is cleared, the loop ends after this tick.
                RenderSession renderSession2 = (RenderSession) this.target;
                synchronized (renderSession2) {
                    if (renderSession2.running) {
                        ((Handler) H5GamePerformanceStats.mainHandler$delegate.getValue()).postDelayed(this, 15000L);
                    }
                }
                return;
            case 21:
                URL url = null;
                try {
                    url = new URL(" https://assets.example/icons/mipmap-xxxhdpi/icon.png");
                } catch (MalformedURLException e3) {
                    e3.printStackTrace();
                }
                try {
                    // Runs the download on the thread executing this runnable, not the UI thread.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    Bitmap decodeStream = BitmapFactory.decodeStream(inputStream);
                    ((SCEGameLauncher) this.target).runOnUiThread(new TaskRunnable(this, decodeStream, 13, false));
                    // The stream is closed after the UI work is posted; an IOException above skips
                    // this close and is only printed.
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return;
        }
    }

    /** Rethrows {@code thrown} without requiring a checked-exception declaration. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
