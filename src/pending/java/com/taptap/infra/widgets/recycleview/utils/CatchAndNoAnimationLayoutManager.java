package com.taptap.infra.widgets.recycleview.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.f;

import unnamed.RecyclerViewState;

public final class CatchAndNoAnimationLayoutManager extends LinearLayoutManager {
    /**
     * Always returns false.
     */
    @Override
    public final boolean r0() {
        return false;
    }

    /**
     * Only IndexOutOfBoundsException is caught and logged; any other exception still propagates.
     */
    @Override
    public final void W(f recycler, RecyclerViewState state) {
        try {
            super.W(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * On IndexOutOfBoundsException this returns 0 instead of the parent's result.
     */
    @Override
    public final int h0(int dx, RecyclerViewState state, f recycler) {
        try {
            return super.h0(dx, state, recycler);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public final int i0(int dy, RecyclerViewState state, f recycler) {
        try {
            return super.i0(dy, state, recycler);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public CatchAndNoAnimationLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super (context, attributeSet, defStyleAttr, defStyleRes);
    }
}
