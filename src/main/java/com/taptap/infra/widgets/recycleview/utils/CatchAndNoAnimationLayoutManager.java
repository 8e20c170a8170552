/*
 * Linear layout manager that turns off predictive item animations and catches
 * IndexOutOfBoundsException thrown during layout and scrolling, printing its trace. A failed
 * scroll reports 0 pixels moved, and a failed layout returns with children as the parent left
 * them. Other exception types still reach the caller.
 */
package com.taptap.infra.widgets.recycleview.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class CatchAndNoAnimationLayoutManager extends LinearLayoutManager {
    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass that predictive animations
        // rely on.
        return false;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // 0 tells RecyclerView that no distance was consumed by the failed scroll.
            return 0;
        }
    }

    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public CatchAndNoAnimationLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // The XML attribute set and style values go straight to LinearLayoutManager, which reads
        // orientation and related settings from them.
        super (context, attributeSet, defStyleAttr, defStyleRes);
    }
}
