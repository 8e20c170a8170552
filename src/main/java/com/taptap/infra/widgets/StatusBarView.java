/*
 * A plain View whose height is always the status bar height from AppUtils.getStatusBarHeight,
 * while its width follows normal measurement, so it can reserve the space taken by the status bar.
 */
package com.taptap.infra.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppUtils;

public class StatusBarView extends View {

  public StatusBarView(Context context) {
    super(context);
  }

  public StatusBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-applies the status bar height, which can change with the configuration, and keeps the
    // current measured width.
    setMeasuredDimension(getMeasuredWidth(), AppUtils.getStatusBarHeight(getContext()));
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    //高度=status bar height
    setMeasuredDimension(getMeasuredWidth(), AppUtils.getStatusBarHeight(getContext()));
  }
}
