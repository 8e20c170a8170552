/*
 * Fills a caller-supplied frame with a splash ad: an image loaded from a path, an ad label and a
 * skip label. The constructor builds the views, reports onShow at once and schedules two
 * main-looper callbacks at 1 s and 5 s. finish and onSkipClick both end the splash through the
 * finished flag, so the listener sees at most one onFinish, with true for a skip and false
 * otherwise. Countdown ticks are dropped after that.
 */
package com.tapsdk.tapad.internal;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.runtime.AssetFiles;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptionsBuilder;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadTask;
import com.tapsdk.tapad.internal.runtime.image.ImageSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.TapAdCallbackAdapter;
import unnamed.SplashRunnable;
import unnamed.ViewClickAdapter;

public final class SplashAdView {

    public final FrameLayout container;
    public final SplashAdListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards the single onFinish: the first of finish or onSkipClick to flip it wins, and the
     * other returns.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final Runnable timeoutRunnable = new SplashRunnable(this, 0);
    public final Runnable closeRunnable = new SplashRunnable(this, 1);

    public ImageView imageView;

    public SplashAdView(
            final FrameLayout container,
            final String imagePath,
            final SplashAdListener listener
    ) {
        this.container = container;
        this.listener = listener;

        setupView(imagePath);

        // The listener must be non-null, because it is used without checks from here on.
        listener.onShow();

        mainHandler.postDelayed(timeoutRunnable, 1000);
        mainHandler.postDelayed(closeRunnable, 5000);
    }

    public void onCountdownTick() {
        if (finished.get()) {
            return;
        }

        listener.onTick();
    }

    public void finish() {
        // Only the winner removes the callbacks. After that no further ticks reach the listener,
        // because onCountdownTick checks the same flag.
        if (!finished.compareAndSet(false, true)) {
            return;
        }

        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.removeCallbacks(closeRunnable);

        listener.onFinish(false);
    }

    /**
     * 处理跳过按钮点击
     */
    public void onSkipClick(View view) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }

        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.removeCallbacks(closeRunnable);

        listener.onFinish(true);
    }

    /**
     * 构建开屏广告视图
     */
    public void setupView(String imagePath) {
        // Starts from an empty frame, so reusing a container never stacks two splashes.
        container.removeAllViews();
        container.setBackgroundColor(0xFF000000);

        imageView = new ImageView(container.getContext());
        // onImageLoaded switches to CENTER_CROP only when no exception is passed; otherwise this
        // scale type and dark backdrop stay.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(0xFF10141A);
        container.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // If ensureAvailable throws IOException, no load is started and the default image is set
        // directly.
        try {
            AssetFiles.ensureAvailable(imagePath);

            ImageLoadOptionsBuilder builder = new ImageLoadOptionsBuilder();
            builder.errorRes = builder.placeholderRes = R.drawable.tapad_default_lava;
            ImageLoadOptions options = new ImageLoadOptions(builder);
            ImageLoader.load(
                    imageView,
                    ImageSource.fromPath(imagePath),
                    options,
                    new TapAdCallbackAdapter(imageView, 24)
            );
        } catch (IOException e) {
            imageView.setImageResource(R.drawable.tapad_default_lava);
        }

        // 广告标签（左下角）
        TextView adLabel = new TextView(container.getContext());
        adLabel.setText("广告");
        adLabel.setTextColor(0xFFFFFFFF);
        adLabel.setTextSize(12);
        adLabel.setGravity(Gravity.CENTER);
        
        // This color is replaced right after setBackground by 0x1A000000, so the label ends up
        // with the lighter background.
        GradientDrawable labelBg = new GradientDrawable();
        labelBg.setColor(0x99000000); // 半透明黑色
        labelBg.setCornerRadius(dpToPx(18));
        adLabel.setBackground(labelBg);
        ((GradientDrawable) adLabel.getBackground()).setColor(0x1A000000); // 半透明

        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                dpToPx(48), dpToPx(28),
                Gravity.BOTTOM | Gravity.LEFT
        );
        labelParams.leftMargin = dpToPx(16);
        labelParams.bottomMargin = dpToPx(16);
        container.addView(adLabel, labelParams);

        // 跳过按钮
        TextView skipButton = new TextView(container.getContext());
        skipButton.setText("跳过");
        skipButton.setTextColor(0xFFFFFFFF);
        skipButton.setTextSize(14);
        skipButton.setGravity(Gravity.CENTER);

        // 设置半透明背景
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000); // 半透明黑色
        bg.setCornerRadius(dpToPx(18));
        skipButton.setBackground(bg);

        skipButton.setOnClickListener(new ViewClickAdapter(this, 12));

        // At density 2 the skip label is 144×72 px, with 32 px margins and a 36 px corner radius.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                dpToPx(72), dpToPx(36),
                Gravity.TOP | Gravity.RIGHT
        );
        buttonParams.rightMargin = dpToPx(16);
        buttonParams.topMargin = dpToPx(16);
        container.addView(skipButton, buttonParams);
    }

    /**
     * 图片加载成功后改为居中裁剪
     */
    public static void onImageLoaded(ImageView view, ImageLoadTask request, Bitmap bitmap, Exception e) {
        if (e == null) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * dp 转 px
     */
    public int dpToPx(int dp) {
        float density = container.getResources().getDisplayMetrics().density;
        // A non-positive density falls back to 1 so sizes never collapse to zero. Otherwise, 16 dp
        // at density 2.75 gives 44 px, and 18 dp at 1.5 gives 27 px.
        if (density <= 0) {
            density = 1;
        }
        return Math.round(dp * density);
    }

}
