/*
 * Exposes the views of the shortcut guide dialog layout, a ConstraintLayout root holding text,
 * image and container views, one of them the project's TopRoundedImageView. inflate creates the
 * tree from R.layout.ig_layout_shortcut_guide_dialog, and bind resolves nine children by id before
 * building the binding. The root is also published as shortcutGuideRoot, so that field and
 * getRoot() return the same object. If any of the nine children is absent, bind throws before the
 * constructor runs.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.beforeexit.shortcut.TopRoundedImageView;
import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutShortcutGuideDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView addShortcutBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final AppCompatTextView exitGameBtn;

  @NonNull
  public final AppCompatImageView gameIconView;

  /**
   * Same object as rootView. bind casts the root for this field instead of searching, because
   * findChildViewById looks only below the root and would not find it.
   */
  @NonNull
  public final ConstraintLayout shortcutGuideRoot;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final AppCompatTextView titleTipsView;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final TopRoundedImageView topBgView;

  @NonNull
  public final View topPhoneView;

  private IgLayoutShortcutGuideDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView addShortcutBtn, @NonNull ImageView closeBtn,
      @NonNull AppCompatTextView exitGameBtn, @NonNull AppCompatImageView gameIconView,
      @NonNull ConstraintLayout shortcutGuideRoot, @NonNull LinearLayout titleContainer,
      @NonNull AppCompatTextView titleTipsView, @NonNull AppCompatTextView titleView,
      @NonNull TopRoundedImageView topBgView, @NonNull View topPhoneView) {
    this.rootView = rootView;
    this.addShortcutBtn = addShortcutBtn;
    this.closeBtn = closeBtn;
    this.exitGameBtn = exitGameBtn;
    this.gameIconView = gameIconView;
    this.shortcutGuideRoot = shortcutGuideRoot;
    this.titleContainer = titleContainer;
    this.titleTipsView = titleTipsView;
    this.titleView = titleView;
    this.topBgView = topBgView;
    this.topPhoneView = topPhoneView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IgLayoutShortcutGuideDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches through the inflater; attachment is a separate addView, so bind
   * always receives the layout root. A true attachToParent with a null parent fails at addView.
   */
  @NonNull
  public static IgLayoutShortcutGuideDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ig_layout_shortcut_guide_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nine children are looked up in field order, skipping shortcutGuideRoot, which is taken from
   * the root; id is updated before each search so that on a miss it names the failed view. For
   * example, if close_btn is absent, add_shortcut_btn succeeds and the break occurs with id set to
   * R.id.close_btn. exit_game_btn and the views after it are never searched.
   */
  @NonNull
  public static IgLayoutShortcutGuideDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_shortcut_btn;
      AppCompatTextView addShortcutBtn = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (addShortcutBtn == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.exit_game_btn;
      AppCompatTextView exitGameBtn = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (exitGameBtn == null) {
        break missingId;
      }

      id = R.id.game_icon_view;
      AppCompatImageView gameIconView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (gameIconView == null) {
        break missingId;
      }

      // The root view itself is the shortcut guide root.
      ConstraintLayout shortcutGuideRoot = (ConstraintLayout) rootView;

      id = R.id.title_container;
      LinearLayout titleContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.title_tips_view;
      AppCompatTextView titleTipsView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTipsView == null) {
        break missingId;
      }

      id = R.id.title_view;
      AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The cast requires the view under top_bg_view to be a TopRoundedImageView; any other
      // ImageView there gives ClassCastException, not the missing-view error.
      id = R.id.top_bg_view;
      TopRoundedImageView topBgView = (TopRoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (topBgView == null) {
        break missingId;
      }

      id = R.id.top_phone_view;
      View topPhoneView = ViewBindings.findChildViewById(rootView, id);
      if (topPhoneView == null) {
        break missingId;
      }

      // The root is cast twice, once above for shortcutGuideRoot and here for rootView, so both
      // fields always hold the same ConstraintLayout.
      return new IgLayoutShortcutGuideDialogBinding((ConstraintLayout) rootView, addShortcutBtn,
          closeBtn, exitGameBtn, gameIconView, shortcutGuideRoot, titleContainer, titleTipsView,
          titleView, topBgView, topPhoneView);
    }
    // Reached only through a break; getResourceName turns the int id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
