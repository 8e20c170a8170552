/*
 * Binds the exit-game guide dialog layout. inflate builds the view tree from the layout resource
 * and passes its root to bind. bind finds the eleven required children in a fixed order, with each
 * lookup nested inside the null check of the one before, and stops at the first absent view. The
 * binding holds the root as a ConstraintLayout and exposes the buttons, close icon, prompt, game
 * icon, title, labels, score, star and containers as public final fields. It stores the views and
 * does nothing else with them.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutExitGameGuideDialogBinding {
    public final TextView btnExitGame;
    public final TextView btnPlayNow;
    public final FrameLayout closeIconView;
    public final TextView dialogPrompt;
    public final AppCompatImageView gameIcon;
    public final ConstraintLayout gameInfoContainer;
    public final TextView gameLabels;
    public final AppCompatTextView gameScore;
    public final View gameScoreStar;
    public final TextView gameTitle;
    public final LinearLayout scoreContainer;
    private final ConstraintLayout rootView;

    private IgLayoutExitGameGuideDialogBinding(ConstraintLayout constraintLayout, TextView textView, TextView textView2, FrameLayout frameLayout, TextView textView3, AppCompatImageView appCompatImageView, ConstraintLayout constraintLayout2, TextView textView4, AppCompatTextView appCompatTextView, View view, TextView textView5, LinearLayout linearLayout) {
        this.rootView = constraintLayout;
        this.btnExitGame = textView;
        this.btnPlayNow = textView2;
        this.closeIconView = frameLayout;
        this.dialogPrompt = textView3;
        this.gameIcon = appCompatImageView;
        this.gameInfoContainer = constraintLayout2;
        this.gameLabels = textView4;
        this.gameScore = appCompatTextView;
        // Typed as plain View, so bind does no cast on the game_score_star lookup and any view
        // type is accepted there.
        this.gameScoreStar = view;
        this.gameTitle = textView5;
        this.scoreContainer = linearLayout;
    }

    public View getRoot() {
        return getRootLayout();
    }

    public ConstraintLayout getRootLayout() {
        return this.rootView;
    }

    /**
     * With no parent the inflated root gets no layout params from one and is never attached.
     */
    public static IgLayoutExitGameGuideDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is given to the inflater with attachToRoot false, so layout params can come from
     * it without attaching. Attaching happens only through addView, which needs a non-null parent
     * when attachToParent is true.
     */
    public static IgLayoutExitGameGuideDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ig_layout_exit_game_guide_dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each found child is kept in a local until the last lookup succeeds, and the constructor runs
     * only after all eleven are found.
     */
    public static IgLayoutExitGameGuideDialogBinding bind(View view) {
        View view2;
        // id holds the last looked-up view id, so the error names the missing view
        int id = R.id.btn_exit_game;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.btn_play_now;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 != null) {
                id = R.id.close_icon_view;
                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                if (frameLayout != null) {
                    id = R.id.dialog_prompt;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView3 != null) {
                        id = R.id.game_icon;
                        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                        if (appCompatImageView != null) {
                            id = R.id.game_info_container;
                            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                            if (constraintLayout != null) {
                                id = R.id.game_labels;
                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView4 != null) {
                                    id = R.id.game_score;
                                    AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                    // Both the null check and the game_score_star lookup are in
                                    // one condition. If game_score is absent, && stops before id
                                    // changes, so the error names game_score. If the star is
                                    // absent, id already holds game_score_star.
                                    if (appCompatTextView != null && (view2 = ViewBindings.findChildViewById(view, (id = R.id.game_score_star))) != null) {
                                        id = R.id.game_title;
                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView5 != null) {
                                            id = R.id.score_container;
                                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (linearLayout != null) {
                                                // The root is cast to ConstraintLayout only here,
                                                // after every child was found. A root of another
                                                // type then throws ClassCastException instead of the
                                                // missing-view error.
                                                return new IgLayoutExitGameGuideDialogBinding((ConstraintLayout) view, textView, textView2, frameLayout, textView3, appCompatImageView, constraintLayout, textView4, appCompatTextView, view2, textView5, linearLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if game_title is absent, id was last set to game_title, so the message ends
        // with a resource name of the form package:id/game_title.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
