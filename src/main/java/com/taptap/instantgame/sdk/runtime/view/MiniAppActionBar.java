/*
 * Action bar with a back icon and a title; its child views come from a binding object that is
 * created lazily on first use.
 */
package com.taptap.instantgame.sdk.runtime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.DispatchLambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.IconTextViewHolder;
import unnamed.ThrottledClickListener;
import kotlin.jvm.functions.Function0;
import unnamed.UiActionLambda;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class MiniAppActionBar extends FrameLayout {
    public final Lazy bindingDelegate$delegate;

    public MiniAppActionBar(Context context) {
        this(context, null, 2, null);
    }

    public MiniAppActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // UiActionLambda produces the IconTextViewHolder the first time getBinding asks for it, so
        // the constructor builds nothing.
        this.bindingDelegate$delegate = LazyKt.lazy(
                new UiActionLambda(3, context, this));
    }

    public MiniAppActionBar(Context context, AttributeSet attrs, int defStyleAttr, DefaultConstructorMarker marker) {
        this(context, (defStyleAttr & 2) != 0 ? null : attrs);
    }

    private final IconTextViewHolder getBinding() {
        return (IconTextViewHolder) bindingDelegate$delegate.getValue();
    }

    public final void setOnBackClickListener(Function0 listener) {
        // Each call replaces the icon's previous click listener with a ThrottledClickListener
        // wrapping the given function.
        this.getBinding().icon.setOnClickListener(new ThrottledClickListener(listener, 1));
    }

    public final void setTitle(CharSequence title) {
        this.getBinding().title.setText(title);
        // setTitle also resets the back action to a DispatchLambda, so a custom listener must be
        // set after the title or it is overwritten.
        this.setOnBackClickListener(new DispatchLambda(this, 4));
    }
}
