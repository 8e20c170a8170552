/*
 * Binds the single text view of the minisdk_layout_debug_tips layout, which is inflated straight
 * into a parent the caller supplies. Unlike the other bindings here, the parent itself becomes the
 * binding root, and tv_text is found among its children.
 */
package com.taptap.instantgame.capability.dependency.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.dependency.R;

import unnamed.AppContextHolder2;

public final class MinisdkLayoutDebugTipsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView tvText;

  private MinisdkLayoutDebugTipsBinding(@NonNull View rootView,
      @NonNull AppCompatTextView tvText) {
    this.rootView = rootView;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MinisdkLayoutDebugTipsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the @NonNull contract at run time, because the layout is always attached to parent
    // and parent is later used as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.minisdk_layout_debug_tips, parent);
    // Binds parent, not the inflated view, because inflate with a parent returns that parent after
    // adding the layout to it.
    return bind(parent);
  }

  @NonNull
  public static MinisdkLayoutDebugTipsBinding bind(@NonNull View rootView) {
    // 必需的子 View 缺失时跳出，并按其 id 抛出异常
    int id;
    missingId: {
      id = R.id.tv_text;
      AppCompatTextView tvText =
          (AppCompatTextView) AppContextHolder2.findChildViewById(id, rootView);
      if (tvText == null) {
        break missingId;
      }

      return new MinisdkLayoutDebugTipsBinding(rootView, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
