/*
 * Loading indicator that inflates its layout into itself and starts a looping Lottie animation as
 * soon as it is constructed.
 */
package com.taptap.instantgame.sdk.runtime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.taptap.lite.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TapLoadingView extends FrameLayout {
    public final LottieAnimationView animationView;

    public TapLoadingView(Context context) {
        this(context, null, 0, 6, null);
    }

    public TapLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public TapLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.dialog_minisdk_loading, this);


        // The layout must contain inner_loading as a LottieAnimationView; otherwise the cast or
        // the calls below fail.
        LottieAnimationView loadingView = (LottieAnimationView) this.findViewById(R.id.inner_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimation("minisdk_loading.json");
        // A repeat count of -1 loops the asset animation until it is stopped.
        loadingView.setRepeatCount(-1);
        loadingView.playAnimation();
        this.animationView = loadingView;
    }

    public TapLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0; the shorter
        // constructors pass 6 and 4.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
