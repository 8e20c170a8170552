package com.taptap.infra.widgets.recycleview.utils;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleLinearLayoutManager extends CatchLinearLayoutManager {
    // The parent scrolls and its result is reported as is.
    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // The parent's override catches everything, so this call never throws.
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception unused) {
            return -1;
        }
    }

    /**
     * Passes a null context and null attributes to the parent. Only subclasses and same-package
     * code can call it.
     */
    protected RecycleLinearLayoutManager() {
        super(null, null, 0, 0);
    }
}
