/*
 * Holds typed references to the views of the share-to-friend dialog layout, whose root is a
 * LinearLayout, so callers reach its seven named children without doing their own lookups. Both
 * inflate overloads build the tree from R.layout.ig_layout_share_to_friend_dialog and pass it to
 * bind, which finds every child by id before calling the private constructor. A binding therefore
 * exists only when all seven views were found; on any miss, bind throws and nothing is built. All
 * fields are final, so each binding stays tied to the one tree it came from.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutShareToFriendDialogBinding implements ViewBinding {
  /**
   * Same object that getRoot returns; every public view field below was found among its
   * descendants.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView dialogTitle;

  @NonNull
  public final View friendBottomDivider;

  @NonNull
  public final RecyclerView friendItemList;

  @NonNull
  public final RecyclerView shareItemList;

  @NonNull
  public final LinearLayout shareToFriendContainer;

  @NonNull
  public final AppCompatEditText shareToFriendEditText;

  @NonNull
  public final TextView shareToFriendSendButton;

  private IgLayoutShareToFriendDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView dialogTitle, @NonNull View friendBottomDivider,
      @NonNull RecyclerView friendItemList, @NonNull RecyclerView shareItemList,
      @NonNull LinearLayout shareToFriendContainer,
      @NonNull AppCompatEditText shareToFriendEditText, @NonNull TextView shareToFriendSendButton) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.friendBottomDivider = friendBottomDivider;
    this.friendItemList = friendItemList;
    this.shareItemList = shareItemList;
    this.shareToFriendContainer = shareToFriendContainer;
    this.shareToFriendEditText = shareToFriendEditText;
    this.shareToFriendSendButton = shareToFriendSendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the root unattached, so the caller must add getRoot() to a
   * container itself.
   */
  @NonNull
  public static IgLayoutShareToFriendDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and attaching is done by hand afterwards. This way
   * parent only supplies layout params, and bind still gets the layout root rather than the
   * parent. A true attachToParent needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static IgLayoutShareToFriendDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ig_layout_share_to_friend_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in field order, and the labelled block sends any miss straight to the throw
   * with id still set to the one that failed. If friend_item_list were absent, the title and
   * divider lookups would pass and id would be R.id.friend_item_list at the break. Only that name
   * is reported, even if later views are also missing.
   */
  @NonNull
  public static IgLayoutShareToFriendDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_title;
      AppCompatTextView dialogTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.friend_bottom_divider;
      View friendBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (friendBottomDivider == null) {
        break missingId;
      }

      id = R.id.friend_item_list;
      RecyclerView friendItemList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (friendItemList == null) {
        break missingId;
      }

      id = R.id.share_item_list;
      RecyclerView shareItemList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (shareItemList == null) {
        break missingId;
      }

      id = R.id.share_to_friend_container;
      LinearLayout shareToFriendContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shareToFriendContainer == null) {
        break missingId;
      }

      id = R.id.share_to_friend_edit_text;
      AppCompatEditText shareToFriendEditText =
          (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (shareToFriendEditText == null) {
        break missingId;
      }

      id = R.id.share_to_friend_send_button;
      TextView shareToFriendSendButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareToFriendSendButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view; a root that is not a LinearLayout fails
      // here with ClassCastException.
      return new IgLayoutShareToFriendDialogBinding((LinearLayout) rootView, dialogTitle,
          friendBottomDivider, friendItemList, shareItemList, shareToFriendContainer,
          shareToFriendEditText, shareToFriendSendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
