/*
 * Runnable that packs several unrelated jobs into one class, chosen by kind, with two untyped
 * arguments cast in each case. The jobs are: running an init task, posting a URL, fetching the
 * AudioManager, showing a bottom toast, detaching a draw listener, updating performance config for
 * a host reply, running a fetch request, and applying a video source change. A kind with no
 * matching case does nothing. Several cases hand results back through shared state that other
 * threads wait on or read: thread fields, latches, static fields and a weak reference.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.util.ConditionVariable;

import com.melritec.nsh.NshHostReply;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class MultiTask implements Runnable {
    /**
     * Must match one of the case labels; the casts of arg1 and arg2 depend on it and throw
     * ClassCastException if they disagree.
     */
    public final int kind;
    public final Object arg1;
    public final Object arg2;

    public MultiTask(int kind, Object target, Object task) {
        this.kind = kind;
        this.arg1 = target;
        this.arg2 = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AsyncInitTask owner = (AsyncInitTask) this.arg1;
                EventTask task = (EventTask) this.arg2;
                // Published before the task runs so the owner can tell which thread is doing the
                // work.
                owner.workerThread = Thread.currentThread();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // A failed init leaves the defaults in force, as an unreadable policy does: it
                    // is logged, not rethrown, so the single worker thread is not killed.
                    AppLog.logger.e("AnalyticsClient", "analytics init task failed", e);
                } finally {
                    owner.workerThread = null;
                    // Counted down in finally so threads waiting on readyLatch wake even when the
                    // task throws.
                    owner.readyLatch.countDown();
                }
                break;
            }
            case 1: {
                RequestSender sender = (RequestSender) this.arg1;
                HostBridge2 bridge = (HostBridge2) this.arg2;
                // The URL comes from the bridge's secondary field and is always sent with POST.
                String url = (String) bridge.secondary;
                sender.send(url, "POST");
                break;
            }
            case 3: {
                Context context = (Context) this.arg1;
                ConditionVariable latch = (ConditionVariable) this.arg2;
                // Stored in a static before open(), so a thread blocked on the ConditionVariable
                // sees it once released.
                ThemisSdkUtils.audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                latch.open();
                break;
            }
            case 7: {
                String message = (String) this.arg1;
                View anchor = (View) this.arg2;
                View rootView = anchor.getRootView();
                ViewGroup container = null;
                // The container is the window's content view when that is a ViewGroup, otherwise
                // the root view itself; with neither, no toast is shown.
                if (rootView != null) {
                    View content = rootView.findViewById(android.R.id.content);
                    if (content instanceof ViewGroup) {
                        container = (ViewGroup) content;
                    } else if (rootView instanceof ViewGroup) {
                        container = (ViewGroup) rootView;
                    }
                }
                if (container == null) {
                    return;
                }
                // Haptic feedback is requested only on Android R and later, and only while the
                // anchor is attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && anchor.isAttachedToWindow()) {
                    anchor.performHapticFeedback(16);
                }
                // At most one toast is kept. The previous one, held weakly, is detached from its
                // parent first; a collected reference yields null and is skipped.
                View oldToast = ResourceUtils2.contextRef == null ? null : (View) ResourceUtils2.contextRef.get();
                if (oldToast != null && (oldToast.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) oldToast.getParent()).removeView(oldToast);
                }
                Context context = anchor.getContext();
                // The text becomes "✓  " followed by the message; a long message is cut to one
                // line with an ellipsis.
                String toastText = "✓  ".concat(message);
                TextView toastView = new TextView(context);
                toastView.setText(toastText);
                toastView.setTextColor(0xFFFFFFFF);
                // In dip, so the size is 14dp regardless of the font scale unit.
                toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                toastView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                toastView.setSingleLine(true);
                toastView.setEllipsize(TextUtils.TruncateAt.END);
                toastView.setGravity(Gravity.CENTER);
                toastView.setIncludeFontPadding(false);
                int toastHorizontalPadding =
                    Math.round(CommonUtils3.dpToPx(context, 18.0f));
                // Horizontal padding is 18dp converted to pixels and rounded. Vertical padding is
                // 0 because the fixed height below sets the pill size.
                toastView.setPadding(toastHorizontalPadding, 0, toastHorizontalPadding, 0);
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xF020272B);
                // A 21dp radius is half of the 42dp height, which gives fully rounded ends.
                background.setCornerRadius(CommonUtils3.dpToPx(context, 21.0f));
                toastView.setBackground(background);
                toastView.setImportantForAccessibility(1);

                // Wraps width, fixes height at 42dp and anchors bottom-centre, with a 66dp bottom
                // margin and 20dp on each side.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Math.round(CommonUtils3.dpToPx(context, 42.0f)),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                params.bottomMargin = Math.round(CommonUtils3.dpToPx(context, 66.0f));
                params.leftMargin = Math.round(CommonUtils3.dpToPx(context, 20.0f));
                params.rightMargin = Math.round(CommonUtils3.dpToPx(context, 20.0f));
                try {
                    // If adding fails, the method returns before recording the new toast or
                    // scheduling its removal.
                    container.addView(toastView, params);
                } catch (RuntimeException e) {
                    return;
                }
                ResourceUtils2.contextRef = new WeakReference<View>(toastView);
                // ViewFadeRemover is posted to run 1300 ms after the toast is added.
                toastView.postDelayed(new ViewFadeRemover(toastView, 0), 1300L);
                break;
            }
            case 9: {
                MainActivityDrawListener listener = (MainActivityDrawListener) this.arg1;
                View rootView = (View) this.arg2;
                ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                // A dead observer throws on removal, so it is checked first; in that case the
                // listener is simply left.
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnDrawListener(listener);
                }
                break;
            }
            case 15: {
                JSONObject payload = (JSONObject) this.arg1;
                NshHostReply reply = (NshHostReply) this.arg2;
                try {
                    // optJSONObject yields null when "config" is absent or not an object, and that
                    // null goes to updateConfig as is.
                    JSONObject result = PerfConfigManager.getInstance()
                        .updateConfig(payload.optJSONObject("config"));
                    // A missing "persisted" flag counts as false and is rejected with "CAPACITY";
                    // only a true flag resolves with the full result.
                    if (!result.optBoolean("persisted", false)) {
                        reply.reject("CAPACITY");
                    } else {
                        reply.resolve(result);
                    }
                } catch (RuntimeException e) {
                    // Any runtime exception, including one from a null result, becomes
                    // "UNSUPPORTED".
                    reply.reject("UNSUPPORTED");
                }
                break;
            }
            case 18: {
                // run the request, then clear the worker if it is still this thread
                OaidHelper helper = (OaidHelper) this.arg1;
                AsyncStringFetcher request = (AsyncStringFetcher) this.arg2;
                try {
                    request.run();
                } finally {
                    // Cleared only when the worker is still this thread, so a newer worker started
                    // meanwhile keeps its fields. The deadline is reset together with it under the
                    // lock.
                    synchronized (helper.lock) {
                        if (helper.worker == Thread.currentThread()) {
                            helper.worker = null;
                            helper.deadline = 0L;
                        }
                    }
                }
                break;
            }
            case 19: {
                // apply a source change
                LiteVideoPreloader preloader = (LiteVideoPreloader) this.arg1;
                String source = (String) this.arg2;
                CompletionGuard presenter = preloader.presenter;
                synchronized (presenter) {
                    // Once the presenter has completed, source changes are ignored.
                    if (!presenter.completed) {
                        // Null is treated as "", so null and "" count as the same source, and
                        // repeating the current source does nothing.
                        String normalized = source == null ? "" : source;
                        if (!normalized.equals(presenter.lastUrl)) {
                            presenter.lastUrl = normalized;
                            // ready is reset before the delegate runs; the delegate must be a
                            // VideoPreloadSourceSetter or the cast throws.
                            presenter.ready = false;
                            ((VideoPreloadSourceSetter) presenter.delegate).accept(null);
                        }
                    }
                }
                break;
            }
        }
    }
}
