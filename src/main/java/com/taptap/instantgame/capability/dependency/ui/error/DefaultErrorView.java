/*
 * Default IErrorView backed by a LoadingWidget that is created from the given context. showError
 * fills the widget's error title and subtitle from string resources and then switches the widget
 * to its error layout. The retry listener is stored in the widget's clickListener field. getView
 * returns that same widget instance, so any text or state change made here shows on the view the
 * caller holds.
 */
package com.taptap.instantgame.capability.dependency.ui.error;

import android.content.Context;
import android.view.View;

import com.taptap.lite.R;

import unnamed.LoadingWidget;
import kotlin.jvm.internal.Intrinsics;

public final class DefaultErrorView implements IErrorView {
    private final Context context;
    private final LoadingWidget mErrorView;

    public final Context getContext() {
        return this.context;
    }

    @Override
    public View getView() {
        return this.mErrorView;
    }

    @Override
    public void setRetryListener(View.OnClickListener retryListener) {
        Intrinsics.checkNotNullParameter(retryListener, "retryListener");
        this.mErrorView.clickListener = retryListener;
    }

    @Override
    public void showError() {
        LoadingWidget loadingWidget = this.mErrorView;
        String string = this.context.getString(R.string.ig_error_load_failed);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        loadingWidget.setMErrorText(string);
        LoadingWidget loadingWidget2 = this.mErrorView;
        String string2 = this.context.getString(R.string.ig_error_game_load_failed_retry);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        loadingWidget2.setMErrorSubText(string2);
        // Switches the widget to the layout named by its own error resource id, after both texts
        // have been set.
        this.mErrorView.showLayout(this.mErrorView.getMErrorResId());
    }

    public DefaultErrorView(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.mErrorView = new LoadingWidget(context);
    }
}
