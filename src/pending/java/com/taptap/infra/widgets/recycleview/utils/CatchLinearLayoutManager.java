package com.taptap.infra.widgets.recycleview.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.f;

import unnamed.RecyclerViewState;

/**
 * The overrides catch every Throwable, including Errors, print it, and carry on. Ints fall back to
 * 0.
 */
public class CatchLinearLayoutManager extends LinearLayoutManager {
    @Override
    public final void W(f recycler, RecyclerViewState state) {
        try {
            super.W(recycler, state);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int h0(int dx, RecyclerViewState state, f recycler) {
        try {
            return super.h0(dx, state, recycler);
        } catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }


    @Override
    public int i0(int dy, RecyclerViewState state, f recycler) {
        try {
            return super.i0(dy, state, recycler);
        } catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    public CatchLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
