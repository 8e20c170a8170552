/*
 * Wraps a circular progress widget as a View whose progress is set with a float.
 */
package com.taptap.instantgame.capability.dependency.menu;

import android.view.View;

public interface ICircleProgressBar {

    View getView();

    void setProgress(float progress);
}
