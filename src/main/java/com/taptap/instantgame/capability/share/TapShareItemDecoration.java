/*
 * Sets item spacing for a share list: the first item gets a 12dp left inset, every other item gets
 * 4dp, all items get the same top inset, and the last item copies its left inset to the right.
 */
package com.taptap.instantgame.capability.share;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.MediaUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TapShareItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int space;
    private final int top;
    private final Context context;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // A missing holder gives position -1, which is treated as a non-first item and gets the
        // 4dp gap.
        int position = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
        if (position == 0) {
            outRect.left = this.left;
        } else {
            outRect.left = this.space;
        }
        outRect.top = this.top;
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With one item, that view is both first and last, so it gets 12dp on both sides; with
        // three items, the third gets 4dp on the left and 4dp on the right.
        if (adapter != null && position == adapter.getItemCount() - 1) {
            outRect.right = outRect.left;
        }
    }

    public TapShareItemDecoration(Context context, int top) {
        this.context = context;
        this.top = top;
        this.left = MediaUtils.dpToPx(context, 12.0f);
        this.space = MediaUtils.dpToPx(context, 4.0f);
    }

    // Default-argument constructor: bit 2 of mask means top was omitted and defaults to 8dp
    public TapShareItemDecoration(Context context, int top, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? MediaUtils.dpToPx(context, 8.0f) : top);
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getTop() {
        return this.top;
    }
}
