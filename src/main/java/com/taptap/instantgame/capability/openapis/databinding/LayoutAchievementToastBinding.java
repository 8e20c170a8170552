/*
 * Binds the achievement toast layout R.layout.layout_achievement_toast, whose root is a
 * FrameLayout, to four typed children: two text views, a RelativeLayout content container and an
 * icon. inflate creates the tree, and bind finds each child by id, throwing with the missing
 * view's name if any lookup fails. Every binding therefore has all four references set.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutAchievementToastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView achvToastAchievementName;

  @NonNull
  public final TextView achvToastAchievementTips;

  /**
   * Found among the root's descendants like the other children, so it is a view inside the
   * FrameLayout root and never the root itself; getRoot() and this field are different views.
   */
  @NonNull
  public final RelativeLayout achvToastContent;

  @NonNull
  public final AppCompatImageView achvToastIcon;

  private LayoutAchievementToastBinding(@NonNull FrameLayout rootView,
      @NonNull TextView achvToastAchievementName, @NonNull TextView achvToastAchievementTips,
      @NonNull RelativeLayout achvToastContent, @NonNull AppCompatImageView achvToastIcon) {
    this.rootView = rootView;
    this.achvToastAchievementName = achvToastAchievementName;
    this.achvToastAchievementTips = achvToastAchievementTips;
    this.achvToastContent = achvToastContent;
    this.achvToastIcon = achvToastIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root gets no container layout params at inflation and stays detached
   * until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static LayoutAchievementToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAchievementToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_achievement_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is name, tips, content, icon, and id is reassigned before each search so a break
   * leaves it on the failed one. If achv_toast_achievement_tips is missing, the name lookup
   * succeeds and the exception names achv_toast_achievement_tips.
   */
  @NonNull
  public static LayoutAchievementToastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.achv_toast_achievement_name;
      TextView achvToastAchievementName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (achvToastAchievementName == null) {
        break missingId;
      }

      id = R.id.achv_toast_achievement_tips;
      TextView achvToastAchievementTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (achvToastAchievementTips == null) {
        break missingId;
      }

      id = R.id.achv_toast_content;
      RelativeLayout achvToastContent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (achvToastContent == null) {
        break missingId;
      }

      id = R.id.achv_toast_icon;
      AppCompatImageView achvToastIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (achvToastIcon == null) {
        break missingId;
      }

      return new LayoutAchievementToastBinding((FrameLayout) rootView, achvToastAchievementName,
          achvToastAchievementTips, achvToastContent, achvToastIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
