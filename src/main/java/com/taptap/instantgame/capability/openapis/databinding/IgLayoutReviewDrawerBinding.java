/*
 * Binds the review drawer layout. inflate builds the view tree from the layout resource and passes
 * its root to bind. bind casts that root to ConstraintLayout and then finds twenty required
 * children in a fixed order, from close_btn to text_num_limit_total, stopping at the first absent
 * one. The binding exposes the rating bar, the text input and its divider, the device and playtime
 * checkboxes with their containers and texts, the game icon and name, the submit button, the
 * scroll view, the keyboard area and the character-count texts as public final fields. It only
 * holds these views; any behaviour must be wired up by the caller.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.taptap.instantgame.capability.openapis.R;
import com.taptap.instantgame.capability.review.ui.widget.RatingBar;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutReviewDrawerBinding {
    /**
     * The root view passed to bind, cast to ConstraintLayout. It is the same object as the private
     * rootLayout.
     */
    public final ConstraintLayout baseRoot;
    public final ImageView closeBtn;
    public final EditText contentInput;
    /**
     * Typed as plain View, so bind does no cast on the content_input_divider lookup.
     */
    public final View contentInputDivider;
    public final AppCompatCheckBox deviceCheckbox;
    public final LinearLayout deviceCheckboxContainer;
    public final AppCompatTextView deviceText;
    public final AppCompatImageView gameIconView;
    public final AppCompatTextView gameNameView;
    /**
     * Typed as plain View, so bind accepts any view type under keyboard_area.
     */
    public final View keyboardArea;
    public final AppCompatCheckBox playtimeCheckbox;
    public final LinearLayout playtimeCheckboxContainer;
    public final AppCompatTextView playtimeText;
    public final RatingBar ratingBar;
    public final AppCompatTextView ratingHintView;
    public final AppCompatTextView ratingLabel;
    /**
     * The child with id root_view, looked up like the other children. It is not the root returned
     * by getRoot; that is rootLayout.
     */
    public final ConstraintLayout rootView;
    public final NestedScrollView scrollView;
    public final TextView submitButton;
    public final AppCompatTextView textNumLimitCurrent;
    public final AppCompatTextView textNumLimitTotal;
    /**
     * The root view of the inflated layout, returned by getRootLayout and getRoot.
     */
    private final ConstraintLayout rootLayout;

    /**
     * The arguments must come in field order. The first two are both the bound root and fill
     * rootLayout and baseRoot, while constraintLayout3 is the root_view child.
     */
    private IgLayoutReviewDrawerBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, EditText editText, View view, AppCompatCheckBox appCompatCheckBox, LinearLayout linearLayout, AppCompatTextView appCompatTextView, AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView2, View view2, AppCompatCheckBox appCompatCheckBox2, LinearLayout linearLayout2, AppCompatTextView appCompatTextView3, RatingBar ratingBar, AppCompatTextView appCompatTextView4, AppCompatTextView appCompatTextView5, ConstraintLayout constraintLayout3, NestedScrollView nestedScrollView, TextView textView, AppCompatTextView appCompatTextView6, AppCompatTextView appCompatTextView7) {
        this.rootLayout = constraintLayout;
        this.baseRoot = constraintLayout2;
        this.closeBtn = imageView;
        this.contentInput = editText;
        this.contentInputDivider = view;
        this.deviceCheckbox = appCompatCheckBox;
        this.deviceCheckboxContainer = linearLayout;
        this.deviceText = appCompatTextView;
        this.gameIconView = appCompatImageView;
        this.gameNameView = appCompatTextView2;
        this.keyboardArea = view2;
        this.playtimeCheckbox = appCompatCheckBox2;
        this.playtimeCheckboxContainer = linearLayout2;
        this.playtimeText = appCompatTextView3;
        this.ratingBar = ratingBar;
        this.ratingHintView = appCompatTextView4;
        this.ratingLabel = appCompatTextView5;
        this.rootView = constraintLayout3;
        this.scrollView = nestedScrollView;
        this.submitButton = textView;
        this.textNumLimitCurrent = appCompatTextView6;
        this.textNumLimitTotal = appCompatTextView7;
    }

    /**
     * Returns rootLayout, the root of the whole layout, and never the public rootView field.
     */
    public View getRoot() {
        return getRootLayout();
    }

    public ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    public static IgLayoutReviewDrawerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is given to the inflater with attachToRoot false, so layout params can come from
     * it without attaching. addView attaches afterwards and needs a non-null parent when
     * attachToParent is true.
     */
    public static IgLayoutReviewDrawerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ig_layout_review_drawer, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Every lookup is nested inside the previous null check, so the constructor runs only after
     * all twenty children are found. The first absent child leaves the nesting and reaches the
     * throw at its end.
     */
    public static IgLayoutReviewDrawerBinding bind(View view) {
        View view2;
        View view3;
        // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException before any missing-view check.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        // id holds the last looked-up view id, so the error names the missing view
        int id = R.id.close_btn;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.content_input;
            EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
            // The divider lookup and its id assignment follow && in the condition. If
            // content_input is absent, id stays content_input. If only the divider is absent, id
            // is content_input_divider and the error names it.
            if (editText != null && (view2 = ViewBindings.findChildViewById(view, (id = R.id.content_input_divider))) != null) {
                id = R.id.device_checkbox;
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) ViewBindings.findChildViewById(view, id);
                if (appCompatCheckBox != null) {
                    id = R.id.device_checkbox_container;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (linearLayout != null) {
                        id = R.id.device_text;
                        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                        if (appCompatTextView != null) {
                            id = R.id.game_icon_view;
                            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                            if (appCompatImageView != null) {
                                id = R.id.game_name_view;
                                AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                // Works like the divider check above. A missing game_name_view
                                // leaves id at game_name_view, and a missing keyboard_area sets id
                                // to keyboard_area first.
                                if (appCompatTextView2 != null && (view3 = ViewBindings.findChildViewById(view, (id = R.id.keyboard_area))) != null) {
                                    id = R.id.playtime_checkbox;
                                    AppCompatCheckBox appCompatCheckBox2 = (AppCompatCheckBox) ViewBindings.findChildViewById(view, id);
                                    if (appCompatCheckBox2 != null) {
                                        id = R.id.playtime_checkbox_container;
                                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (linearLayout2 != null) {
                                            id = R.id.playtime_text;
                                            AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                            if (appCompatTextView3 != null) {
                                                id = R.id.rating_bar;
                                                RatingBar ratingBar = (RatingBar) ViewBindings.findChildViewById(view, id);
                                                if (ratingBar != null) {
                                                    id = R.id.rating_hint_view;
                                                    AppCompatTextView appCompatTextView4 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                    if (appCompatTextView4 != null) {
                                                        id = R.id.rating_label;
                                                        AppCompatTextView appCompatTextView5 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                        if (appCompatTextView5 != null) {
                                                            // The same root is cast a second time. This copy
                                                            // becomes baseRoot, so baseRoot and rootLayout
                                                            // always hold the same view.
                                                            ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                                                            // Searches the descendants of the bound root for a
                                                            // separate child with this id. It is never the root
                                                            // itself.
                                                            id = R.id.root_view;
                                                            ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                                            if (constraintLayout3 != null) {
                                                                id = R.id.scroll_view;
                                                                NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                                                                if (nestedScrollView != null) {
                                                                    id = R.id.submit_button;
                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (textView != null) {
                                                                        id = R.id.text_num_limit_current;
                                                                        AppCompatTextView appCompatTextView6 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                        if (appCompatTextView6 != null) {
                                                                            id = R.id.text_num_limit_total;
                                                                            AppCompatTextView appCompatTextView7 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                            if (appCompatTextView7 != null) {
                                                                                // Example: if only text_num_limit_total were absent,
                                                                                // every earlier lookup would succeed and the throw
                                                                                // below would name text_num_limit_total.
                                                                                return new IgLayoutReviewDrawerBinding(constraintLayout, constraintLayout2, imageView, editText, view2, appCompatCheckBox, linearLayout, appCompatTextView, appCompatImageView, appCompatTextView2, view3, appCompatCheckBox2, linearLayout2, appCompatTextView3, ratingBar, appCompatTextView4, appCompatTextView5, constraintLayout3, nestedScrollView, textView, appCompatTextView6, appCompatTextView7);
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
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message gives the resource name of the last id tried, of the form package:id/entry,
        // so it shows which view is missing from the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
