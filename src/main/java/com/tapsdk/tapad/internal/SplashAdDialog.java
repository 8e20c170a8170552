/*
 * Shows a full-screen splash window with a background image, an ad label and a close label, and
 * ties its lifetime to an ad session and two delayed callbacks. show displays the window, reports
 * onShow, starts the session and schedules the callbacks on the main looper; close and dismiss
 * tear everything down. The finished flag lets teardown happen at most once, whichever of the two
 * runs first, and once it is set show does nothing. close reports onClose, while dismiss first
 * turns notifications off so that neither onBack nor onClose reaches the listener afterwards.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.ionia.AdSession;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CallbackTask;
import unnamed.ViewClickAdapter;

public final class SplashAdDialog {

    public final InteractionListener listener;
    public final AdSession adSession;
    public final SplashWindow dialog;
    /**
     * Set by the first successful close or dismiss. compareAndSet lets only one teardown run, even
     * if both are triggered.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable dismissRunnable = new CallbackTask(this, 0);
    public final Runnable timeoutRunnable = new CallbackTask(this, 1);
    /**
     * Cleared at the start of dismiss; together with finished, it keeps onBack and onClose from
     * reaching the listener after a silent dismiss.
     */
    public boolean notifyEnabled = true;



    public SplashAdDialog(
            final Activity activity,
            final InteractionListener listener,
            final AdSession adSession
    ) {
        this.listener = listener;
        this.adSession = adSession;
        // The window must exist before setupView runs, because setupView fills it and configures
        // its Window.
        this.dialog = new SplashWindow(this, activity);

        setupView(activity);
    }

    /**
     * 构建开屏视图
     * <p>
     * 布局结构：
     * - 根布局：FrameLayout（深色背景）
     * - 背景图：ImageView（居中裁剪）
     * - 广告标签：TextView（左下角，半透明背景）
     * - 关闭按钮：TextView（右上角，半透明背景）
     * </p>
     */
    public void setupView(Activity activity) {
        // 根容器
        SplashContainer container = new SplashContainer(this, activity);
        container.setBackgroundColor(Color.rgb(18, 18, 18));

        // 背景图
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.tapad_default_lava);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 广告标签（左下角）
        TextView adLabel = new TextView(activity);
        adLabel.setText("广告");
        adLabel.setTextColor(Color.WHITE);
        adLabel.setTextSize(12.0f);
        adLabel.setGravity(Gravity.CENTER);
        // 0x1A000000 is black at about 10% alpha; the close label's 0x88000000 is about 53%.
        adLabel.setBackgroundColor(0x1A000000);

        // Sizes are dp times density: at density 2 the label is 88×52 px with a 32 px left margin
        // and a 48 px bottom margin.
        int labelWidth = Math.round(44 * activity.getResources().getDisplayMetrics().density);
        int labelHeight = Math.round(26 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                labelWidth,
                labelHeight,
                Gravity.BOTTOM | Gravity.LEFT
        );
        labelParams.leftMargin = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        labelParams.bottomMargin = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        container.addView(adLabel, labelParams);

        // 关闭按钮（右上角）
        TextView skipButton = new TextView(activity);
        skipButton.setText("关闭");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setTextSize(14.0f);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setBackgroundColor(0x88000000);

        skipButton.setOnClickListener(new ViewClickAdapter(this, 11));

        int buttonWidth = Math.round(56 * activity.getResources().getDisplayMetrics().density);
        int buttonHeight = Math.round(36 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                buttonWidth,
                buttonHeight,
                Gravity.TOP | Gravity.RIGHT
        );
        buttonParams.rightMargin = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        buttonParams.topMargin = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        container.addView(skipButton, buttonParams);

        // 配置Dialog
        dialog.setContentView(container);
        // Marked not cancelable; teardown is expected through close or dismiss, which also stop
        // the session and the pending callbacks.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // 保持屏幕常亮
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void notifyBack() {
        // Back presses are forwarded only while the splash is active and notifications are on; the
        // window itself is not closed here.
        if (finished.get() || !notifyEnabled) {
            return;
        }

        if (listener != null) {
            listener.onBack();
        }
    }

    public void dismiss() {
        notifyEnabled = false;

        // Pending callbacks are removed first so neither fires after the session stops; then the
        // session stops, and then the window is dismissed if it is showing.
        if (finished.compareAndSet(false, true)) {
            mainHandler.removeCallbacks(dismissRunnable);
            mainHandler.removeCallbacks(timeoutRunnable);

            // 停止会话
            if (adSession != null) {
                adSession.stop();
            }

            // 关闭Dialog
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void show() {
        // After close or dismiss, show is a no-op, so a finished splash cannot be shown again.
        if (finished.get()) {
            return;
        }

        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // 设置全屏大小
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        // 通知显示
        if (listener != null) {
            listener.onShow();
        }

        // 启动会话
        if (adSession != null) {
            adSession.start();
        }

        // Both callbacks run on the main looper 800 ms and 3000 ms after show, unless close or
        // dismiss removes them first.
        mainHandler.postDelayed(dismissRunnable, 800);
        mainHandler.postDelayed(timeoutRunnable, 3000);
    }

    /**
     * 处理关闭按钮点击
     */
    public void onSkipClick(View view) {
        close();
    }

    /**
     * 关闭开屏广告
     */
    public void close() {
        // Performs the same teardown as dismiss, plus an onClose report; only the call that wins
        // compareAndSet runs.
        if (finished.compareAndSet(false, true)) {
            // 取消所有延时任务
            mainHandler.removeCallbacks(dismissRunnable);
            mainHandler.removeCallbacks(timeoutRunnable);

            // 停止会话
            if (adSession != null) {
                adSession.stop();
            }

            // 关闭Dialog
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // 通知关闭
            if (notifyEnabled && listener != null) {
                listener.onClose();
            }
        }
    }

}
