/*
 * Gives typed access to the four child views of the R.layout.ig_layout_share_user_dialog_item
 * layout, rooted at a ConstraintLayout: a checkbox, an icon, a label and an online status view.
 * The inflate overloads create the tree, and bind resolves each child by id, so a binding is only
 * ever built with all four present.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutShareUserDialogItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox friendCheckbox;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final View onlineStatusView;

  private IgLayoutShareUserDialogItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox friendCheckbox, @NonNull AppCompatImageView iconView,
      @NonNull TextView labelView, @NonNull View onlineStatusView) {
    this.rootView = rootView;
    this.friendCheckbox = friendCheckbox;
    this.iconView = iconView;
    this.labelView = labelView;
    this.onlineStatusView = onlineStatusView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IgLayoutShareUserDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, the root is added as the parent's last child after inflation.
   * When it is false, parent still shapes the layout params but the tree stays detached.
   */
  @NonNull
  public static IgLayoutShareUserDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ig_layout_share_user_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup overwrites id before testing for null, so a break leaves id naming the first
   * missing view. For instance, a layout without icon_view stops right after the checkbox lookup
   * succeeds and reports icon_view. A child with the right id but another class fails at its cast
   * instead.
   */
  @NonNull
  public static IgLayoutShareUserDialogItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.friend_checkbox;
      AppCompatCheckBox friendCheckbox = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (friendCheckbox == null) {
        break missingId;
      }

      id = R.id.icon_view;
      AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.label_view;
      TextView labelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.online_status_view;
      View onlineStatusView = ViewBindings.findChildViewById(rootView, id);
      if (onlineStatusView == null) {
        break missingId;
      }

      // The root itself is not looked up by id but cast, so bind needs a ConstraintLayout root.
      return new IgLayoutShareUserDialogItemBinding((ConstraintLayout) rootView, friendCheckbox,
          iconView, labelView, onlineStatusView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
