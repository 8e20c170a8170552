/*
 * A ConstraintLayout card that inflates its bar layout into itself and fills it from a
 * RecommendGameInfoBean: icon, title, score or no-score text, labels, an optional tinted rounded
 * background and two click listeners. Its child views show nothing from the bean until updateView
 * is called.
 */
package com.taptap.instantgame.capability.dependency.loadingnavgame

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.taptap.instantgame.capability.dependency.beforeexit.RecommendGameInfoBean
import com.taptap.instantgame.capability.dependency.databinding.IgLoadingNavBarLayoutBinding
import com.taptap.instantgame.capability.dependency.utils.FontTypeFaceUtils
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.dependency.utils.isNotNullAndNotEmpty
import com.taptap.instantgame.capability.openapis.achievement.extensions.gone
import com.taptap.instantgame.capability.openapis.achievement.extensions.visible
import com.taptap.lite.R
import unnamed.dp

class LoadingNavGameView : ConstraintLayout {

  /**
   * Inflated with attachToParent true, so the layout's views become children of this view; the
   * initializer runs after the super constructor, so context is already set.
   */
  private val binding = IgLoadingNavBarLayoutBinding.inflate(
    LayoutInflater.from(context), this, true
  )

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  )

  /**
   * Writes every bean field into the bound views and then installs the listeners, so calling it
   * again with another bean overwrites the text, score and listeners.
   */
  fun updateView(
    recommendGameInfo: RecommendGameInfoBean,
    itemClickListener: OnClickListener,
    launchGameClick: OnClickListener
  ) {
    // Skipped when the URL is null or empty. The 12dp corner radius is converted to whole pixels.
    if (recommendGameInfo.gameIconUrl.isNotNullAndNotEmpty()) {
      ImageLoaderUtils.loadImage(binding.gameIcon, recommendGameInfo.gameIconUrl, 12.dp().toInt())
    }
    binding.gameTitle.text = recommendGameInfo.title ?: ""
    // A null or non-numeric score counts as 0, and 0 or below shows the no-score text in bold with
    // the star hidden.
    val realScore = recommendGameInfo.score?.toFloatOrNull() ?: 0F
    // For example, score "4.5" parses to 4.5 and shows the star plus the raw string in the number
    // typeface, while "abc" parses to null, becomes 0 and takes the else branch.
    if (realScore > 0F) {
      binding.gameScoreStar.visible()
      binding.gameScore.text = recommendGameInfo.score ?: ""
      binding.gameScore.typeface = FontTypeFaceUtils.createNumberTypeface(context)
    } else {
      binding.gameScoreStar.gone()
      binding.gameScore.text = binding.root.context.getString(R.string.ig_dependency_game_no_score)
      binding.gameScore.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
    }
    binding.gameLabels.text = recommendGameInfo.labelsInfo ?: ""

    // 设置主要颜色
    if (recommendGameInfo.gameIconColor != 0) {
      val backgroundDrawable = GradientDrawable()

      backgroundDrawable.shape = GradientDrawable.RECTANGLE
      // The 20dp rounded rectangle is filled with the icon color, and the launch button text uses
      // the same color.
      backgroundDrawable.cornerRadius = 20.dp()
      backgroundDrawable.setColor(recommendGameInfo.gameIconColor)
      binding.loadingNavBarContainer.background = backgroundDrawable

      binding.launchButton.setTextColor(recommendGameInfo.gameIconColor)
    }

    // The button has its own listener, so taps on it go to launchGameClick and taps elsewhere on
    // the bar go to itemClickListener.
    binding.launchButton.setOnClickListener(launchGameClick)
    binding.root.setOnClickListener(itemClickListener)
  }

}
