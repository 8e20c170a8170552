/*
 * Linear layout manager that catches any Throwable from layout and from scrolling on either axis,
 * prints it and carries on. A scroll that throws reports 0 pixels moved. The scroll methods stay
 * non-final so subclasses can wrap them further.
 */
package com.taptap.infra.widgets.recycleview.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CatchLinearLayoutManager extends LinearLayoutManager {
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Throwable exception) {
            exception.printStackTrace();
            // 0 reports that the failed scroll consumed no distance.
            return 0;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * All four arguments go to LinearLayoutManager, which reads its XML attributes from them.
     */
    public CatchLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
