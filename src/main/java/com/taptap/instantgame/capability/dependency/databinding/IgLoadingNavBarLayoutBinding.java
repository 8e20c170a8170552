/*
 * Gives typed access to the views of the ig_loading_nav_bar_layout layout: a game icon, title,
 * labels, a score with its star and container, and a launch button. The inflate overloads inflate
 * the layout and pass its root to bind, and bind can also be called directly on a root that is
 * already inflated. bind looks the children up in a fixed order and stops at the first one not
 * found, reporting it by resource name. A returned binding therefore never holds a null field.
 */
package com.taptap.instantgame.capability.dependency.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.taptap.instantgame.capability.dependency.R;

import unnamed.AppContextHolder2;

public final class IgLoadingNavBarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView gameIcon;

  @NonNull
  public final TextView gameLabels;

  @NonNull
  public final AppCompatTextView gameScore;

  @NonNull
  public final View gameScoreStar;

  @NonNull
  public final TextView gameTitle;

  @NonNull
  public final TextView launchButton;

  /**
   * Same object as the root returned by getRoot; bind casts the root view into this field rather
   * than looking up a child.
   */
  @NonNull
  public final ConstraintLayout loadingNavBarContainer;

  @NonNull
  public final LinearLayout scoreContainer;

  private IgLoadingNavBarLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView gameIcon, @NonNull TextView gameLabels,
      @NonNull AppCompatTextView gameScore, @NonNull View gameScoreStar,
      @NonNull TextView gameTitle, @NonNull TextView launchButton,
      @NonNull ConstraintLayout loadingNavBarContainer, @NonNull LinearLayout scoreContainer) {
    this.rootView = rootView;
    this.gameIcon = gameIcon;
    this.gameLabels = gameLabels;
    this.gameScore = gameScore;
    this.gameScoreStar = gameScoreStar;
    this.gameTitle = gameTitle;
    this.launchButton = launchButton;
    this.loadingNavBarContainer = loadingNavBarContainer;
    this.scoreContainer = scoreContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IgLoadingNavBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IgLoadingNavBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added by hand if asked, so the caller's parent only contributes
    // layout params; with attachToParent true the parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.ig_loading_nav_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IgLoadingNavBarLayoutBinding bind(@NonNull View rootView) {
    // 任一必需的子 View 缺失时跳出，并按其 id 抛出异常
    int id;
    missingId: {
      // Each lookup writes its id into id before searching, so a failed lookup leaves the right id
      // for the error message; the casts assume the layout declares these view types and throw
      // ClassCastException if it does not.
      id = R.id.game_icon;
      AppCompatImageView gameIcon =
          (AppCompatImageView) AppContextHolder2.findChildViewById(id, rootView);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.game_labels;
      TextView gameLabels = (TextView) AppContextHolder2.findChildViewById(id, rootView);
      if (gameLabels == null) {
        break missingId;
      }

      id = R.id.game_score;
      AppCompatTextView gameScore =
          (AppCompatTextView) AppContextHolder2.findChildViewById(id, rootView);
      if (gameScore == null) {
        break missingId;
      }

      id = R.id.game_score_star;
      View gameScoreStar = AppContextHolder2.findChildViewById(id, rootView);
      if (gameScoreStar == null) {
        break missingId;
      }

      id = R.id.game_title;
      TextView gameTitle = (TextView) AppContextHolder2.findChildViewById(id, rootView);
      if (gameTitle == null) {
        break missingId;
      }

      id = R.id.launch_button;
      TextView launchButton = (TextView) AppContextHolder2.findChildViewById(id, rootView);
      if (launchButton == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; the same cast is repeated for rootView in the
      // constructor call.
      ConstraintLayout loadingNavBarContainer = (ConstraintLayout) rootView;

      id = R.id.score_container;
      LinearLayout scoreContainer =
          (LinearLayout) AppContextHolder2.findChildViewById(id, rootView);
      if (scoreContainer == null) {
        break missingId;
      }

      return new IgLoadingNavBarLayoutBinding((ConstraintLayout) rootView, gameIcon, gameLabels,
          gameScore, gameScoreStar, gameTitle, launchButton, loadingNavBarContainer,
          scoreContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form, and the failure is
    // signalled as a NullPointerException rather than a checked exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
