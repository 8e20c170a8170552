/*
 * Shows a bottom sheet with the running game's icon, a title, a subtitle and a rating bar, and
 * routes the user's choice to onResult. Picking a positive star rating dismisses this sheet and
 * opens ReviewDrawerDialog preset to that rating. Cancelling this sheet reports Cancelled. The
 * drawer's boolean callback reports Submitted or Failed, and its second callback reports
 * Cancelled. getGameInfo is called again each time game data is needed, so nothing about the game
 * is cached here.
 */
package com.taptap.instantgame.capability.review.ui

import android.app.Activity
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.View
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.openapis.R
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutReviewPromptDialogBinding
import com.taptap.instantgame.capability.review.data.ReviewEditorData
import com.taptap.instantgame.capability.review.tracker.ReviewTracker
import com.taptap.instantgame.capability.ui.GameBaseDialog
import com.taptap.instantgame.net.log.TapLogger
import unnamed.DimensionUtils

/**
 * 好评评分弹窗
 */
class ReviewPromptDialog(
    private val activity: Activity,
    private val getGameInfo: () -> IRunningGameInfo,
    private val editorData: ReviewEditorData,
    private val onResult: (ReviewResult) -> Unit
) : GameBaseDialog(activity) {

    /**
     * Inflated on first access, so onCreateView and initViews share the one view tree.
     */
    private val binding by lazy {
        IgLayoutReviewPromptDialogBinding.inflate(layoutInflater)
    }

    private val tracker = ReviewTracker(getGameInfo)

    /**
     * Holds the last rating from the listener and stays 0 until the rating bar reports one.
     */
    private var selectedRating = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when bottomSheetBehavior is null; with collapsing skipped and the state set to
        // expanded, the sheet opens at full height.
        bottomSheetBehavior?.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        tracker.trackDialogShow()
        initViews()

        // Android fires the cancel listener only on cancel, such as back or an outside touch, and
        // not on dismiss(), so the dismiss() in the rating listener does not also report
        // Cancelled.
        setOnCancelListener {
            onResult(ReviewResult.Cancelled.INSTANCE)
        }
    }

    override fun onCreateView(): View? {
        TapLogger.logi(TAG, "onCreateView")
        return binding.root
    }

    private fun initViews() {
        // 游戏图标
        ImageLoaderUtils.loadImage(
            binding.gameIconView,
            getGameInfo().gameIcon,
            DimensionUtils.dpToPx(16).toInt(),
            false,
            R.drawable.ig_default_game_icon
        )

        // 标题和副标题
        binding.titleView.text = activity.getString(com.taptap.lite.R.string.review_prompt_title)
        binding.subtitleView.text = activity.getString(com.taptap.lite.R.string.review_prompt_subtitle)

        // 星级点击回调
        binding.ratingBar.onRatingChangeListener = { rating ->
            selectedRating = rating
            if (rating > 0) {
                tracker.trackRatingClick()
                // 关闭当前弹窗，展示点评抽屉
                dismiss()
                showReviewDrawer(rating)
            }
        }
    }

    /**
     * 展示点评抽屉弹窗
     */
    private fun showReviewDrawer(initialRating: Int) {
        // Built on the activity rather than on this dialog, so it still shows after the dismiss()
        // that precedes it.
        ReviewDrawerDialog(
            activity,
            getGameInfo(),
            editorData,
            initialRating,
            true,
            { submitted ->
                if (submitted) {
                    onResult(ReviewResult.Submitted.INSTANCE)
                } else {
                    onResult(ReviewResult.Failed.INSTANCE)
                }
            },
            {
                onResult(ReviewResult.Cancelled.INSTANCE)
            }
        ).show()
    }

    companion object {
        private const val TAG = "ReviewPromptDialog"
    }
}
