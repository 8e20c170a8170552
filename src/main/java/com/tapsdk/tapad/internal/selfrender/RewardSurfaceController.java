package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.runtime.plugin.SurfaceWindowWatcher;
import com.tapsdk.tapad.internal.runtime.plugin.ViewHandle;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 页面 surface 的 Activity 焦点、请求完成、超时与 Dialog 承载
 */
public final class RewardSurfaceController implements Application.ActivityLifecycleCallbacks {

    /**
     * A pending request still waiting after this long is reported through reportRewardDone. Each
     * new wait cancels the earlier timer, so a restarted wait runs its full length.
     */
    private static final int PENDING_TIMEOUT_MS = 5000;
    private static final int PENDING_NONE = 1;
    private static final int PENDING_WAITING = 2;
    private static final int PENDING_AWAY = 3;

    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Object timeoutToken = new Object();
    /**
     * Declared as Object but always cast to ProviderEventSink before use. The constructor only
     * accepts a ProviderEventSink.
     */
    public final Object callback;
    public final boolean rewardMode;
    public final ClickBridge bridge;
    public Application application;
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public WeakReference<View> focusViewRef = new WeakReference<>(null);
    public SurfaceWindowWatcher surface;
    public Dialog dialog;
    public int pendingId;
    public int pendingState = PENDING_NONE;
    // 请求 ID 在 1000000000 到 2000000000 之间循环分配
    public int idCounter = 1000000000;
    public boolean enabled;
    public boolean visible = true;
    public boolean paused;
    public boolean destroyed;
    public final ViewTreeObserver.OnWindowFocusChangeListener focusListener =
            this::onFocusChanged;

    public RewardSurfaceController(
            ProviderEventSink callback,
            boolean rewardMode,
            ClickBridge bridge) {
        this.callback = callback;
        this.rewardMode = rewardMode;
        this.bridge = bridge;
    }

    public final void onWindowFocusChanged(Activity activity, View root) {
        attachWindow(activity, root);
    }

    /**
     * 绑定当前页面的 Window/View root；Application 未变化时不会重新注册 Application 回调
     */
    public final void attachWindow(Activity activity, View root) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> attachWindow(activity, root));
            return;
        }
        // A finishing or destroyed Activity is ignored; the controller keeps whatever it was bound
        // to before.
        if (destroyed || !isActivityAlive(activity)) {
            return;
        }
        Activity previousActivity = activityRef.get();
        SurfaceWindowWatcher window = null;
        if (!rewardMode) {
            // Outside reward mode the surface is taken from the root's tag. Reward mode always
            // runs with a null surface.
            Object screenMarker = root == null
                    ? null
                    : root.getTag(R.id.tapad_dirichlet_surface_window_focus_tag);
            if (screenMarker instanceof SurfaceWindowWatcher) {
                window = (SurfaceWindowWatcher) screenMarker;
            }
        }
        // A Dialog belongs to one Activity window and one surface, so switching either closes it
        // before rebinding.
        if (previousActivity != activity || surface != window) {
            dismissDialog();
        }
        activityRef = new WeakReference<>(activity);
        Application currentApplication = activity.getApplication();
        // Lifecycle callbacks are registered once per Application. Rebinding within the same
        // Application never registers twice.
        if (application != currentApplication) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = currentApplication;
            application.registerActivityLifecycleCallbacks(this);
        }
        // The paused flag describes the previous Activity, so it is reset when the Activity
        // changes.
        if (previousActivity != activity) {
            paused = false;
        }
        surface = window;
        Dialog activeDialog = dialog;
        // While a non-reward Dialog is showing it holds window focus, so its decor is watched
        // instead of the Activity's.
        View focusRoot = !rewardMode && activeDialog != null && activeDialog.isShowing()
                ? activeDialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        watchFocus(focusRoot);
        if (enabled) {
            refreshDisplay();
        }
    }

    /**
     * 显示/隐藏原生可交互层
     */
    public final void setVisible(boolean nextVisible) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> setVisible(nextVisible));
            return;
        }
        if (destroyed) {
            return;
        }
        // Any call here re-enables display, including after hide().
        enabled = true;
        visible = nextVisible;
        refreshDisplay();
    }

    /**
     * 分配请求 ID；已有等待中的请求时复用其 ID
     */
    public final int nextRequestId(int actionType) {
        // Returns 0 (no id) off the main thread, after destroy, for an out-of-range action type,
        // or without a live Activity. In reward mode only 10000 to 10255 are accepted.
        if (Looper.myLooper() != Looper.getMainLooper()
                || destroyed
                || (rewardMode
                    ? actionType < 10000 || actionType >= 10256
                    : actionType <= 0)
                || !isActivityAlive(activityRef.get())) {
            return 0;
        }
        // Only one request is tracked at a time. While one is waiting, callers share its id
        // instead of starting another timer.
        if (pendingState == PENDING_WAITING && pendingId > 0) {
            return pendingId;
        }
        idCounter = idCounter >= 2000000000 ? 1000000000 : idCounter + 1;
        startTimeout(idCounter);
        return idCounter;
    }

    /**
     * 桥接层接管交互时关闭 Dialog，否则显示 Dialog
     */
    public final void refreshDisplay() {
        if (destroyed || !enabled) {
            return;
        }
        // When the bridge accepts interactive mode the Dialog is not needed and is closed.
        if (bridge.setInteractive(true)) {
            dismissDialog();
            return;
        }
        showDialog();
    }

    public final void showDialog() {
        // Only one Dialog is kept. A showing one is left as it is.
        if (destroyed || !enabled || !visible || dialog != null && dialog.isShowing()) {
            return;
        }
        Activity activity = activityRef.get();
        if (!isActivityAlive(activity)) {
            return;
        }
        if (!rewardMode) {
            // Non-reward mode shows nothing while paused or before the surface is ready.
            if (paused) {
                return;
            }
            SurfaceWindowWatcher currentSurface = surface;
            if (currentSurface == null || !currentSurface.isReady()) {
                return;
            }
        }
        View root = new View(activity);
        root.setBackgroundColor(Color.TRANSPARENT);
        Dialog surfaceDialog = new Dialog(activity);
        surfaceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        surfaceDialog.setCancelable(false);
        surfaceDialog.setCanceledOnTouchOutside(false);
        // The content is a 2x2 transparent view. FLAG_NOT_TOUCH_MODAL below lets touches outside
        // this tiny window reach the Activity underneath.
        surfaceDialog.setContentView(root, new ViewGroup.LayoutParams(2, 2));
        Window window = surfaceDialog.getWindow();
        // Returning here leaves dialog unchanged and no view handle added.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setWindowAnimations(0);
        SurfaceWindowWatcher currentSurface = surface;
        View windowDecorView = window.getDecorView();
        if (currentSurface != null && !currentSurface.released && windowDecorView != null) {
            boolean tracked = false;
            int size = currentSurface.views.size();
            // The decor is added to the surface's views at most once.
            for (int i = 0; i < size; i++) {
                if (currentSurface.views.get(i).view == windowDecorView) {
                    tracked = true;
                    break;
                }
            }
            if (!tracked) {
                currentSurface.views.add(new ViewHandle(currentSurface, windowDecorView));
                currentSurface.refresh();
            }
        }
        View activityDecorView = activity.getWindow().getDecorView();
        surfaceDialog.setOnDismissListener(dismissedDialog ->
                onDialogDismissed(
                        activityDecorView,
                        windowDecorView,
                        currentSurface,
                        surfaceDialog,
                        dismissedDialog));
        try {
            // Assigned before show() so the failure branch can roll it back.
            dialog = surfaceDialog;
            surfaceDialog.show();
            if (rewardMode) {
                // 在 Activity decor 上记录当前 Dialog 的 decor
                activityDecorView.setTag(
                        R.id.tapad_dirichlet_reward_pause_probe_tag,
                        windowDecorView);
            }
            // Size and placement are applied after show(), when the window attributes are in
            // effect.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = 2;
            attributes.height = 2;
            attributes.alpha = 1f;
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            attributes.x = 0;
            attributes.y = 0;
            attributes.dimAmount = 0f;
            window.setAttributes(attributes);
            watchFocus(window.getDecorView());
        } catch (WindowManager.BadTokenException ignored) {
            if (currentSurface != null) {
                for (int i = currentSurface.views.size() - 1; i >= 0; i--) {
                    if (currentSurface.views.get(i).view == windowDecorView) {
                        currentSurface.views.remove(i).release();
                    }
                }
                currentSurface.refresh();
            }
            dialog = null;
        }
    }

    public final void dismissDialog() {
        Dialog activeDialog = dialog;
        // The field is cleared first, so the dismiss callback's "dialog == currentDialog" check
        // stays false here. A Dialog that is not showing is also simply dropped.
        dialog = null;
        if (activeDialog == null || !activeDialog.isShowing()) {
            return;
        }
        try {
            // Dismissing a window that is no longer attached can throw IllegalArgumentException;
            // it is ignored.
            activeDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
        Activity activity = activityRef.get();
        if (!destroyed && isActivityAlive(activity)) {
            // Focus watching moves back from the Dialog's decor to the Activity's decor.
            watchFocus(activity.getWindow().getDecorView());
        }
    }

    public final void onDialogDismissed(
            View activityDecorView,
            View dialogDecorView,
            SurfaceWindowWatcher currentSurface,
            Dialog currentDialog,
            DialogInterface ignoredDialog) {
        if (rewardMode
                && activityDecorView.getTag(R.id.tapad_dirichlet_reward_pause_probe_tag)
                        == dialogDecorView) {
            activityDecorView.setTag(R.id.tapad_dirichlet_reward_pause_probe_tag, null);
        }
        if (currentSurface != null) {
            // 倒序移除，释放当前 Dialog 对应的 active view handle。
            for (int i = currentSurface.views.size() - 1; i >= 0; i--) {
                if (currentSurface.views.get(i).view == dialogDecorView) {
                    currentSurface.views.remove(i).release();
                }
            }
            currentSurface.refresh();
        }
        // A newer Dialog may already be stored; only this one is cleared.
        if (dialog == currentDialog) {
            dialog = null;
        }
    }

    public final void watchFocus(View root) {
        // Only one root is watched at a time. Re-watching the same root is a no-op.
        if (root == null || focusViewRef.get() == root) {
            return;
        }
        detachFocusListener();
        ViewTreeObserver observer = root.getViewTreeObserver();
        // A dead observer cannot take listeners. In that case focusViewRef stays null.
        if (observer.isAlive()) {
            observer.addOnWindowFocusChangeListener(focusListener);
            focusViewRef = new WeakReference<>(root);
        }
    }

    public final void detachFocusListener() {
        View previous = focusViewRef.get();
        focusViewRef = new WeakReference<>(null);
        if (previous != null) {
            ViewTreeObserver observer = previous.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnWindowFocusChangeListener(focusListener);
            }
        }
    }

    public final void onFocusChanged(boolean hasFocus) {
        if (destroyed) {
            return;
        }
        if (hasFocus) {
            // Focus returned after the request was marked away: the request ends and message 24
            // carries its id.
            if (pendingState == PENDING_AWAY) {
                int previousId = pendingId;
                clearPending(previousId);
                ProviderEventSink callbackSnapshot = (ProviderEventSink) callback;
                if (callbackSnapshot != null && previousId > 0) {
                    callbackSnapshot.onProviderEvent(new ProviderEvent(
                            24,
                            0,
                            0L,
                            0L,
                            0L,
                            "",
                            "",
                            "",
                            previousId,
                            null));
                }
            }
            if (!rewardMode && enabled) {
                // 下一帧再刷新显示状态
                handler.post(() -> {
                    if (destroyed || !enabled || !visible) {
                        return;
                    }
                    if ((dialog == null || !dialog.isShowing()) && paused) {
                        paused = false;
                    }
                    refreshDisplay();
                });
            }
            return;
        }
        // Losing focus while waiting marks the request away. Only non-reward mode sends message
        // 28.
        if (pendingState == PENDING_WAITING) {
            int requestId = pendingId;
            if (requestId > 0) {
                pendingState = PENDING_AWAY;
                if (!rewardMode) {
                    ProviderEventSink callbackSnapshot = (ProviderEventSink) callback;
                    if (callbackSnapshot != null) {
                        callbackSnapshot.onProviderEvent(ProviderEvent.create(28, requestId));
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Mirrors the focus-gain path. Whichever event arrives first ends the away request; the
        // other then finds PENDING_NONE.
        if (destroyed || activity == null || activity != activityRef.get()) {
            return;
        }
        paused = false;
        if (pendingState == PENDING_AWAY) {
            int previousId = pendingId;
            clearPending(previousId);
            ProviderEventSink callbackSnapshot = (ProviderEventSink) callback;
            if (callbackSnapshot != null && previousId > 0) {
                callbackSnapshot.onProviderEvent(new ProviderEvent(
                        24,
                        0,
                        0L,
                        0L,
                        0L,
                        "",
                        "",
                        "",
                        previousId,
                        null));
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (destroyed || activity == null || activity != activityRef.get()) {
            return;
        }
        paused = true;
        if (pendingState == PENDING_WAITING) {
            int requestId = pendingId;
            if (requestId > 0) {
                pendingState = PENDING_AWAY;
                if (!rewardMode) {
                    ProviderEventSink callbackSnapshot = (ProviderEventSink) callback;
                    if (callbackSnapshot != null) {
                        callbackSnapshot.onProviderEvent(ProviderEvent.create(28, requestId));
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Not gated on destroyed, so a destroyed controller still clears its reference.
        if (activity == null || activity != activityRef.get()) {
            return;
        }
        activityRef = new WeakReference<>(null);
        clearPending(pendingId);
        detachFocusListener();
        dismissDialog();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(
            Activity activity,
            Bundle outState) {
    }

    /**
     * 运行需要宿主上下文的动作前先验证 Activity 仍可用
     */
    public final void runWhenReady(int requestId, Runnable action) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> runWhenReady(requestId, action));
            return;
        }
        if (destroyed) {
            return;
        }
        // Without a live Activity the action is not run and code 2 is reported.
        if (!isActivityAlive(activityRef.get())) {
            reportError(
                    requestId,
                    2,
                    "Provider action surface is unavailable");
            return;
        }
        if (requestId > 0) {
            // This overwrites any earlier pending id, so the earlier request's timer becomes a
            // no-op.
            startTimeout(requestId);
        }
        action.run();
    }

    /** A click the provider applies itself (a click trigger), run like any action needing the host. */
    public final void runClickTrigger(Runnable trigger, int requestId, int standardCode) {
        runWhenReady(requestId, trigger);
    }

    public final void runAction(int requestId, Runnable action) {
        runWhenReady(requestId, action);
    }

    public final void updateVisibility(boolean nextVisible) {
        setVisible(nextVisible);
    }

    /**
     * 通过点击桥接执行标准点击并报告结果
     */
    public final void reportClick(int pendingActionId, int standardCode, View clickedView, List path) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() ->
                    reportClick(pendingActionId, standardCode, clickedView, path));
            return;
        }
        if (destroyed) {
            return;
        }
        if (!isActivityAlive(activityRef.get())) {
            reportError(
                    pendingActionId,
                    standardCode,
                    "Reward provider action surface is unavailable");
            return;
        }
        if (pendingActionId > 0) {
            startTimeout(pendingActionId);
        }
        // Only codes 0–9, 12, 13, 15 and 16 try a click. Every other code counts as a failure
        // without attempting one.
        boolean bridgeFailure =
                (standardCode >= 0 && standardCode <= 9)
                || standardCode == 12
                || standardCode == 13
                || standardCode == 15
                || standardCode == 16
                ? !ClickPerformer.performClick(clickedView, path)
                : true;
        if (bridgeFailure) {
            if (pendingActionId > 0) {
                clearPending(pendingActionId);
            }
            reportError(
                    pendingActionId,
                    standardCode,
                    "Reward provider click bridge is unavailable");
            return;
        }
        if (pendingActionId > 0) {
            ProviderEventSink callbackSnapshot = (ProviderEventSink) callback;
            if (callbackSnapshot != null) {
                callbackSnapshot.onProviderEvent(ProviderEvent.create(25, pendingActionId));
            }
        }
    }

    /**
     * 在 Activity 可用时执行坐标点击
     */
    public final void reportMotion(CoordinateClick event, int pendingActionId, int standardCode) {
        // A valid event produces no message here. The request stays waiting until focus changes or
        // its timer fires.
        runWhenReady(pendingActionId, () ->
                reportMotionFailure(event, pendingActionId, standardCode));
    }

    /**
     * 坐标点击失败时清除等待状态并报错
     */
    public final void reportMotionFailure(CoordinateClick event, int pendingActionId, int standardCode) {
        if (!event.isValid()) {
            if (pendingActionId > 0) {
                clearPending(pendingActionId);
            }
            reportError(
                    pendingActionId,
                    standardCode,
                    "Provider motion click bridge is unavailable");
        }
    }

    public final void reportRewardDone(int pendingActionId) {
        // Fires only if the same request is still waiting. Away, cleared or replaced requests are
        // skipped.
        if (pendingId == pendingActionId && pendingState == PENDING_WAITING) {
            clearPending(pendingActionId);
            ProviderEventSink hostCallback = (ProviderEventSink) callback;
            if (hostCallback != null && !destroyed) {
                hostCallback.onProviderEvent(new ProviderEvent(
                        27,
                        0,
                        0L,
                        0L,
                        0L,
                        "",
                        "",
                        "",
                        pendingActionId,
                        null));
            }
        }
    }

    /**
     * 强制关闭原生 surface 并禁止后续显示，恢复底层页面交互
     */
    public final void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::hide);
            return;
        }
        if (destroyed) {
            return;
        }
        // Prevents refreshDisplay/showDialog until setVisible is called again.
        enabled = false;
        bridge.setInteractive(false);
        dismissDialog();
    }

    /**
     * 关闭原生呈现并移除宿主生命周期绑定。
     */
    public final void destroy() {
        // Idempotent. Off the main thread the work is posted and runs later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::destroy);
            return;
        }
        if (destroyed) {
            return;
        }
        destroyed = true;
        enabled = false;
        clearPending(pendingId);
        detachFocusListener();
        dismissDialog();
        surface = null;
        activityRef = new WeakReference<>(null);
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
    }

    /**
     * 报告 provider 动作错误，销毁后不再继续报告
     */
    public final void reportError(int pendingActionId, int standardCode, String message) {
        ProviderEventSink hostCallback = (ProviderEventSink) callback;
        // Nothing is sent after destroy.
        if (hostCallback != null && !destroyed) {
            hostCallback.onProviderEvent(new ProviderEvent(
                    23,
                    standardCode,
                    0L,
                    0L,
                    0L,
                    "",
                    "",
                    message,
                    pendingActionId,
                    null));
        }
    }

    public final void startTimeout(int requestId) {
        pendingId = requestId;
        pendingState = PENDING_WAITING;
        // Any earlier timer is cancelled so a restarted wait runs its full length.
        handler.removeCallbacksAndMessages(timeoutToken);
        handler.postAtTime(
                () -> reportRewardDone(requestId),
                timeoutToken,
                SystemClock.uptimeMillis() + PENDING_TIMEOUT_MS);
    }

    public final void clearPending(int requestId) {
        // A non-positive id clears unconditionally. A positive id clears only if it is still the
        // pending one.
        if (requestId > 0 && pendingId != requestId) {
            return;
        }
        pendingState = PENDING_NONE;
        pendingId = 0;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }
}
