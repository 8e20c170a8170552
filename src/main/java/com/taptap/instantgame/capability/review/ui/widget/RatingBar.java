/*
 * Horizontal row of five clickable star ImageViews showing a rating from 0 to 5. The stars are
 * created once in the constructor, after the optional size, spacing and selectionMode attributes
 * are read. Each click turns the star's 0-based index into a 1-based rating. With selectionMode
 * off, a click goes through setRating, which redraws the stars and notifies the listener. With it
 * on, the click is only forwarded to the listener and the displayed rating stays unchanged.
 * currentRating starts at 0, so all stars start empty.
 */
package com.taptap.instantgame.capability.review.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taptap.instantgame.capability.openapis.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ClickActionListener;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DimensionExt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class RatingBar extends LinearLayout {
    private final int DEFAULT_STAR_SIZE_DP;
    private final int DEFAULT_STAR_SPACING_DP;
    private final int MAX_RATING;
    private final int MIN_RATING;
    private final int STAR_COUNT;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Number of filled stars; it stays within MIN_RATING..MAX_RATING because it starts at 0 and
     * setRating rejects other values.
     */
    private int currentRating;
    /**
     * Star views in display order; updateStarImages relies on this order to fill from the left.
     */
    private final List<ImageView> stars;
    private Function1 onRatingChangeListener;
    private boolean selectionMode;
    private int starSizeDp;
    private int starSpacingDp;

    // Entry point invoked by the shared click listener of each star
    public static void dispatchStarClick(RatingBar ratingBar, int index, View view) {
        onStarClick(ratingBar, index, view);
    }

    public RatingBar(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public RatingBar(Context context, AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr to 0 and keeps the given attrs.
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    // Applies the default values of attrs and defStyleAttr when their bits are set in mask
    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.MIN_RATING = 0;
        this.MAX_RATING = 5;
        this.STAR_COUNT = 5;
        this.DEFAULT_STAR_SIZE_DP = 32;
        this.DEFAULT_STAR_SPACING_DP = 8;
        this.starSizeDp = this.DEFAULT_STAR_SIZE_DP;
        this.starSpacingDp = this.DEFAULT_STAR_SPACING_DP;
        this.stars = new ArrayList<>();
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
            // Attributes are read in pixels and divided by density to get back to dp; for example,
            // 96 px at density 3 gives 32. The int cast drops any fraction.
            this.starSizeDp = Integer.valueOf((int)((float)attributes.getDimensionPixelSize(R.styleable.RatingBar_starSize, (int)DimensionExt.getDp((Number)32)) / context.getResources().getDisplayMetrics().density)).intValue();
            this.starSpacingDp = Integer.valueOf((int)((float)attributes.getDimensionPixelSize(R.styleable.RatingBar_starSpacing, (int)DimensionExt.getDp((Number)8)) / context.getResources().getDisplayMetrics().density)).intValue();
            this.selectionMode = attributes.getBoolean(R.styleable.RatingBar_selectionMode, false);
            // Recycling returns the TypedArray to the system, so it must not be read after this.
            attributes.recycle();
        }

        // Must run after the attributes are read, because star size and spacing are fixed when the
        // views are built.
        this.initStars();
    }

    /**
     * rating is 1 to 5 here, because it comes from a star click.
     */
    private final void handleStarClick(int rating) {
        // In selection mode, the listener alone decides what happens; the stars are not redrawn
        // here.
        if (this.selectionMode) {
            if (this.onRatingChangeListener != null) {
                Function1 listener = this.onRatingChangeListener;
                if (listener != null) {
                    listener.invoke(rating);
                }
            }
        } else {
            this.setRating(rating);
        }

    }

    private final void initStars() {
        int index = 0;

        for (int starCount = this.STAR_COUNT; index < starCount; ++index) {
            ImageView star = new ImageView(this.getContext());
            LayoutParams params = new LayoutParams((int)DimensionExt.getDp((Number)this.starSizeDp), (int)DimensionExt.getDp((Number)this.starSizeDp));
            if (index > 0) {
                // The margin goes only before stars after the first, so with defaults the row
                // spans 5 × 32 + 4 × 8 = 192 dp.
                params.setMarginStart((int)DimensionExt.getDp((Number)this.starSpacingDp));
            }

            star.setLayoutParams(params);
            star.setImageResource(R.drawable.ic_review_star_empty);
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            View.OnClickListener clickListener = new ClickActionListener(this, index, 2);
            star.setOnClickListener(clickListener);
            this.stars.add(star);
            this.addView((View) star);
        }

    }

    public static void onStarClick(RatingBar ratingBar, int index, View view) {
        Intrinsics.checkNotNullParameter(ratingBar, "this$0");
        // Index is 0-based, so clicking the third star (index 2) requests rating 3.
        ratingBar.handleStarClick(index + 1);
    }

    private final void updateStarImages() {
        int nextIndex = 0;
        Iterator<ImageView> iterator = this.stars.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            int index = nextIndex++;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            ImageView star = (ImageView) item;
            // Fills stars to the left of the rating. For example, rating 3 fills indices 0 to 2
            // and empties 3 and 4, and rating 0 empties all.
            if (index < this.currentRating) {
                star.setImageResource(R.drawable.ic_review_star_filled);
            } else {
                star.setImageResource(R.drawable.ic_review_star_empty);
            }
        }

    }

    public final int getRating() {
        return this.currentRating;
    }

    public final boolean getSelectionMode() {
        return this.selectionMode;
    }

    public final Function1<Integer, Unit> getOnRatingChangeListener() {
        return this.onRatingChangeListener;
    }

    public final void setOnRatingChangeListener(Function1<Integer, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.onRatingChangeListener = listener;
    }

    public final void setRating(int rating) {
        // Values outside 0 to 5, and repeats of the current rating, are ignored with no redraw or
        // callback. 0 is accepted and clears all stars.
        if (rating >= this.MIN_RATING && rating <= this.MAX_RATING && this.currentRating != rating) {
            this.currentRating = rating;
            this.updateStarImages();
            // In selection mode, a rating set from code still redraws the stars but does not
            // notify the listener.
            if (!this.selectionMode && this.onRatingChangeListener != null) {
                Function1 listener = this.onRatingChangeListener;
                if (listener != null) {
                    listener.invoke(rating);
                }
            }
        }

    }

    /**
     * Changes only how later clicks are handled; the stars currently shown are left as they are.
     */
    public final void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
