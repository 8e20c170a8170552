/*
 * Holds typed views for one item of the R.layout.ig_layout_tap_share_dialog_item layout under a
 * ConstraintLayout root: badge, icon, ivRedPoint, label and progressCircular. Two of them use
 * project classes, FillColorImageView and CircleProgressBar, so the layout must declare exactly
 * those types under the matching ids. inflate builds the tree, and bind checks all five children
 * before any binding exists.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.taptap.infra.base.flash.ui.widget.FillColorImageView;
import com.taptap.instantgame.capability.openapis.R;
import com.taptap.instantgame.capability.share.CircleProgressBar;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutTapShareDialogItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badge;

  @NonNull
  public final FillColorImageView icon;

  @NonNull
  public final AppCompatImageView ivRedPoint;

  @NonNull
  public final TextView label;

  @NonNull
  public final CircleProgressBar progressCircular;

  private IgLayoutTapShareDialogItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badge, @NonNull FillColorImageView icon,
      @NonNull AppCompatImageView ivRedPoint, @NonNull TextView label,
      @NonNull CircleProgressBar progressCircular) {
    this.rootView = rootView;
    this.badge = badge;
    this.icon = icon;
    this.ivRedPoint = ivRedPoint;
    this.label = label;
    this.progressCircular = progressCircular;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IgLayoutTapShareDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Both overloads end in bind, so the five children are checked the same way whichever is used.
   * The inflater never attaches; a true attachToParent adds the root to parent afterwards, so
   * parent must then be non-null.
   */
  @NonNull
  public static IgLayoutTapShareDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ig_layout_tap_share_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first null lookup in the order badge, icon, iv_red_point, label, progress_circular decides
   * the message. If icon and label were both missing, only icon is reported, because the break
   * happens there.
   */
  @NonNull
  public static IgLayoutTapShareDialogItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.badge;
      TextView badge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.icon;
      FillColorImageView icon = (FillColorImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_red_point;
      AppCompatImageView ivRedPoint = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRedPoint == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircleProgressBar progressCircular = (CircleProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      // All five were found; the root cast makes a root that is not a ConstraintLayout fail here.
      return new IgLayoutTapShareDialogItemBinding((ConstraintLayout) rootView, badge, icon,
          ivRedPoint, label, progressCircular);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
