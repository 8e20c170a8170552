/*
 * Holds typed references to the views of the ig_layout_menu layout, either by inflating that
 * layout or by binding a root that is already inflated. Both inflate overloads end in bind. bind
 * looks up each required child by id and throws if one is missing, so a constructed binding always
 * has every field set.
 */
package com.taptap.instantgame.capability.dependency.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.dependency.R;

import unnamed.AppContextHolder2;

public final class IgLayoutMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout ivClose;

  @NonNull
  public final FrameLayout ivMenu;

  /**
   * Not a child view: bind assigns the root FrameLayout itself here, so llMenu and getRoot return
   * the same object.
   */
  @NonNull
  public final FrameLayout llMenu;

  @NonNull
  public final View rectangle;

  private IgLayoutMenuBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout ivClose,
      @NonNull FrameLayout ivMenu, @NonNull FrameLayout llMenu, @NonNull View rectangle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivMenu = ivMenu;
    this.llMenu = llMenu;
    this.rectangle = rectangle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IgLayoutMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IgLayoutMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params, and attaching is
    // done by hand below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ig_layout_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IgLayoutMenuBinding bind(@NonNull View rootView) {
    // 任一必需的子 View 缺失时跳出，并按其 id 抛出异常
    int id;
    missingId: {
      id = R.id.iv_close;
      FrameLayout ivClose = (FrameLayout) AppContextHolder2.findChildViewById(id, rootView);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      FrameLayout ivMenu = (FrameLayout) AppContextHolder2.findChildViewById(id, rootView);
      if (ivMenu == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; otherwise this cast throws ClassCastException
      // rather than the missing-view error.
      FrameLayout llMenu = (FrameLayout) rootView;

      id = R.id.rectangle;
      View rectangle = AppContextHolder2.findChildViewById(id, rootView);
      if (rectangle == null) {
        break missingId;
      }

      return new IgLayoutMenuBinding((FrameLayout) rootView, ivClose, ivMenu, llMenu, rectangle);
    }
    // id still holds the last id tried, so the message names exactly the view whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
