/*
 * Contract for a page's load-failure view: it hooks up a retry click listener, switches to the
 * error state and exposes the View.
 */
package com.taptap.instantgame.capability.dependency.ui.error;

import android.view.View;

public interface IErrorView {

    /**
     * 设置重试监听
     */
    void setRetryListener(View.OnClickListener listener);

    /**
     * 显示失败view
     */
    void showError();

    View getView();
}
