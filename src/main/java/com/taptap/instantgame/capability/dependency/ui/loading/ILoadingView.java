/*
 * Contract for the game-loading view: it takes each loading-state update as a LoadingUIBean and
 * exposes its View.
 */
package com.taptap.instantgame.capability.dependency.ui.loading;

import android.view.View;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;

public interface ILoadingView {

    /**
     * 设置加载状态
     */
    void setLoadingState(LoadingUIBean loadingUiBean);

    View getView();
}
