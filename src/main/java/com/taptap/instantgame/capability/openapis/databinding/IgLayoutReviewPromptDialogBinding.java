/*
 * Binds the review prompt dialog layout. Its root is a ConstraintLayout holding four required
 * children: the game icon, a rating bar, a subtitle and a title. inflate builds the tree from the
 * layout resource and passes its root to bind. bind looks up the four children in that order and
 * stops at the first absent one. The binding only holds and exposes these views; it sets no text,
 * image or rating.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.taptap.instantgame.capability.openapis.R;
import com.taptap.instantgame.capability.review.ui.widget.RatingBar;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutReviewPromptDialogBinding {
    public final AppCompatImageView gameIconView;
    public final RatingBar ratingBar;
    public final AppCompatTextView subtitleView;
    public final AppCompatTextView titleView;
    private final ConstraintLayout rootView;

    private IgLayoutReviewPromptDialogBinding(ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView, RatingBar ratingBar, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2) {
        this.rootView = constraintLayout;
        this.gameIconView = appCompatImageView;
        this.ratingBar = ratingBar;
        this.subtitleView = appCompatTextView;
        this.titleView = appCompatTextView2;
    }

    public ConstraintLayout getRootLayout() {
        return this.rootView;
    }

    public static IgLayoutReviewPromptDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is given to the inflater with attachToRoot false, so layout params can come from
     * it without attaching. addView attaches afterwards and needs a non-null parent when
     * attachToParent is true.
     */
    public static IgLayoutReviewPromptDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ig_layout_review_prompt_dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each lookup runs only when the previous view was found. Example: if rating_bar is absent,
     * subtitle_view and title_view are never searched, and the error names rating_bar.
     */
    public static IgLayoutReviewPromptDialogBinding bind(View view) {
        // id holds the last looked-up view id, so the error names the missing view
        int id = R.id.game_icon_view;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (appCompatImageView != null) {
            id = R.id.rating_bar;
            RatingBar ratingBar = (RatingBar) ViewBindings.findChildViewById(view, id);
            if (ratingBar != null) {
                id = R.id.subtitle_view;
                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (appCompatTextView != null) {
                    id = R.id.title_view;
                    AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (appCompatTextView2 != null) {
                        // The root is cast to ConstraintLayout only here, after all four children
                        // were found. A root of another type then throws ClassCastException
                        // instead of the missing-view error.
                        return new IgLayoutReviewPromptDialogBinding((ConstraintLayout) view, appCompatImageView, ratingBar, appCompatTextView, appCompatTextView2);
                    }
                }
            }
        }
        // The message ends with the resource name of the last id tried, of the form
        // package:id/title_view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public View getRoot() {
        return getRootLayout();
    }
}
