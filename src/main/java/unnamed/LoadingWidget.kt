/*
 * Swaps a FrameLayout between a content child and three state screens (empty, error and loading),
 * each inflated from a layout resource the first time it is requested. The init block reads text,
 * colour, size, gravity and layout-id settings from a styled-attribute array once. showLayout then
 * applies those settings to each state screen when it is first inflated and caches the view in
 * layouts. onFinishInflate keeps the first XML child as the content view and opens in the loading
 * state. Callers switch states with showLayout, and retry buttons forward taps to clickListener.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.scwang.smartrefresh.header.material.CircleImageView
import com.taptap.lite.R

/**
 * 空布局只要有两个参数可以用 字符‘title’ 和字符‘text’ <br></br>
 * 错误布局只要有三个参数可以用 字符‘errorText’ 和字符‘errorSubText’ 和图片‘errorImage’ <br></br>
 */

class LoadingWidget @JvmOverloads constructor(context: Context?, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context!!, attributeSet, defStyleAttr) {
    var mErrorImage = 0
    /**
     * Passed straight to setVisibility, so it must hold a View visibility constant. The default 0
     * equals View.VISIBLE. showLayout applies it to the error title and subtitle and also to the
     * empty screen's text.
     */
    var mErrorTextVisible = 0
    /**
     * Also a raw visibility constant with default 0, meaning VISIBLE. It is applied to the retry
     * buttons of both the empty and the error screens.
     */
    var mRetryVisible = 0
    var mErrorImageVisible = 0
    private var emptyText: String = ""
    private var emptyTitle: String = ""
    /**
     * Keys are the layout resource ids of inflated state screens plus the content child's view id.
     * Values are views already added to this widget, so showLayout can reuse them instead of
     * inflating again.
     */
    @JvmField
     val layouts: HashMap<Int, View> =
            HashMap()
    var mErrorTextSize = 0
    var mErrorSubTextSize = 0
    var mErrorTextColor = 0
    var mErrorSubTextColor = 0
    var mErrorText: String = ""
    var mErrorSubText: String = ""
    var mRetryTextSize = 0
    var mRetryTextColor = 0
    var mRetryText: String = ""
    var mRetryBgColor = 0
    private var emptyTextSize = 0
    private var emptyTitleTextSize = 0
    private var emptyTextColor = 0
    private var emptyTitleColor = 0
    var mEmptyRetryTextSize = 0
    var mEmptyRetryTextColor = 0
    var mEmptyRetryText: String = ""
    var mEmptyRetryVisible = View.GONE
    @JvmField
    var clickListener: OnClickListener? = null
    /**
     * Together with the two ids below, assigned in init from the style, with default layouts as
     * fallback. showLayout compares its argument with them to pick a configuration, so an id
     * matching none is inflated and shown unconfigured.
     */
    var mEmptyResId: Int
    var mLoadingResId: Int
    var mErrorResId: Int
    var mContentResId = -1 // -1 代表没有数据，如果设置了contentView，则是contentView的resid
    /**
     * When true, the content view is made visible again after showLayout hides every cached view,
     * so it shows alongside the chosen state.
     */
    var mContentViewVisible = false
    private var loadingTextSize: Int
    private var loadingTextColor: Int
    private var loadingProgressColor: Int
    private var loadingProgressBgColor: Int
    private lateinit var inflater: LayoutInflater
    // 为true时，显示其他布局会移除loading布局
    var autoDetachedLoadingRes = false
    private var errorGravity // 异常页面controller显示位置
            = Gravity.CENTER_VERTICAL
    private var emptyGravity // 异常页面controller显示位置
            : Int
    private var emptyImageResId: Int
    private var emptyPadding: Int

    /**
     * Registers the content under its view id, not a layout id. That id becomes mContentResId, the
     * key showLayout checks when deciding whether to restore the content.
     */
    private fun setContentView(view: View) {
        mContentResId = view.id
        layouts[mContentResId] = view
    }


    /**
     * Hides every cached view, restores the content if allowed, optionally detaches the loading
     * view, then shows the view for resId, inflating and configuring it on first use.
     * Configuration happens only at inflation, so later changes to fields such as mErrorText never
     * reach a screen that is already cached.
     */
    fun showLayout(resId: Int) {
        // setAllGone
        for (view in layouts.values) {
            view.visibility = View.GONE
        }

        // Visits every key but acts only on the content id, so the effect is one lookup of
        // layouts[mContentResId].
        for (resid in layouts.keys) {
            if (resid == mContentResId) {
                if (mContentViewVisible) {
                    val view2 = layouts[resid]
                    view2?.visibility = View.VISIBLE
                }
            }
        }

        // autoDetachedLoadingRes模式下，移除loading的view
        if (autoDetachedLoadingRes && resId != mLoadingResId && layouts.containsKey(mLoadingResId)) {
            removeView(layouts.remove(mLoadingResId))
        }


        // layouts一开始不会有这个对象的
        // 一切的操作都在 if 里面
        var view = layouts[resId]
        if (null == view) {
            // Passing this as root with attachToRoot false gives the view FrameLayout layout
            // params, which the casts below rely on, without attaching it. addView then places it
            // last, so it draws above earlier children.
            view = inflater.inflate(resId, this, false)
            // Hidden while being configured; the last line of the method makes it visible.
            view.visibility = View.GONE
            addView(view)
            layouts[resId] = view
            if (resId == mEmptyResId) {
                // 空布局只要有两个参数可以用 字符‘title’ 和字符‘text’
                val titleiv =
                        view.findViewById<View>(R.id.loading_widget_empty_image) as ImageView?
                titleiv?.setImageResource(emptyImageResId)

                // 重置FrameLayout的gravity
                val emptyLayoutParam = view.layoutParams as LayoutParams
                // emptyGravity is either Gravity.TOP or CENTER_VERTICAL, as mapped in init.
                emptyLayoutParam.gravity = emptyGravity
                view.layoutParams = emptyLayoutParam
                // emptyPadding is a pixel value and falls back to the dp30 dimension.
                view.setPadding(0, emptyPadding, 0, 0)
                val viewTitle =
                        view.findViewById<View>(R.id.loading_widget_empty_text_title)
                        as AppCompatTextView?
                if (viewTitle != null) {
                    viewTitle.text = emptyTitle
                    // Sizes came from getDimensionPixelSize, so they are passed as pixels here,
                    // not as sp.
                    viewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyTitleTextSize.toFloat())
                    viewTitle.setTextColor(emptyTitleColor)
                }
                val text1 = view.findViewById<View>(R.id.loading_widget_empty_text) as TextView?
                if (null != text1) {
                    //设置是否显示空布局的文字，默认显示
                    text1.visibility = mErrorTextVisible
                    text1.text = emptyText
                    text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyTextSize.toFloat())
                    text1.setTextColor(emptyTextColor)
                }
                val retryBtnView = view.findViewById<View>(R.id.loading_widget_retry_button)
                // The retry view may be an AppCompatTextView or an AppCompatButton, and both
                // branches apply the same empty-screen text, size and colour. Any other view type
                // gets only visibility and the click listener.
                retryBtnView?.let { retryButtonView ->
                    retryButtonView.visibility = mRetryVisible
                    // Forwards the tapped view to whatever clickListener holds at tap time;
                    // nothing happens while it is null.
                    retryButtonView.setOnClickListener { clickListener?.onClick(it) }
                    if (retryButtonView is AppCompatTextView) {
                        retryButtonView.text = mEmptyRetryText
                        retryButtonView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, mEmptyRetryTextSize.toFloat())
                        retryButtonView.setTextColor(mEmptyRetryTextColor)
                    }
                    if (retryButtonView is AppCompatButton) {
                        retryButtonView.text = mEmptyRetryText
                        retryButtonView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, mEmptyRetryTextSize.toFloat())
                        retryButtonView.setTextColor(mEmptyRetryTextColor)
                    }
                }

                // 国际版
                val intlRetryBtnView = view.findViewById<View>(R.id.intl_loading_widget_error_retry_btn)
                intlRetryBtnView?.let { retryButtonView ->
                  retryButtonView.visibility = mRetryVisible
                  retryButtonView.setOnClickListener { clickListener?.onClick(it) }
                }
            } else if (resId == mErrorResId) {
                // Same handling as the empty screen's retry button, but using the error-screen
                // retry text, size and colour fields.
                val retryBtnView = view.findViewById<View>(R.id.loading_widget_retry_button)
                retryBtnView?.let { retryButtonView ->
                    retryButtonView.visibility = mRetryVisible
                    retryButtonView.setOnClickListener { clickListener?.onClick(it) }
                    if (retryButtonView is AppCompatTextView) {
                        retryButtonView.text = mRetryText
                        retryButtonView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, mRetryTextSize.toFloat())
                        retryButtonView.setTextColor(mRetryTextColor)
                    }
                    if (retryButtonView is AppCompatButton) {
                        retryButtonView.text = mRetryText
                        retryButtonView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, mRetryTextSize.toFloat())
                        retryButtonView.setTextColor(mRetryTextColor)
                    }
                }

                // 重置FrameLayout的gravity
                val errLayoutParam = view.layoutParams as LayoutParams
                errLayoutParam.gravity = errorGravity
                view.layoutParams = errLayoutParam
                view.setPadding(0, errorGravity, 0, 0)

                // 国际版
                val intlRetryBtnView = view.findViewById<View>(R.id.intl_loading_widget_error_retry_btn) as AppCompatTextView?
                intlRetryBtnView?.let { retryButtonView ->
                  retryButtonView.visibility = mRetryVisible
                  retryButtonView.setOnClickListener { clickListener?.onClick(it) }
                }
                // 国际版结束

                val titleTv = view.findViewById<View>(R.id.loading_widget_error_text_title) as TextView?
                titleTv?.let { text ->
                    text.visibility = mErrorTextVisible
                    text.text = mErrorText
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mErrorTextSize.toFloat())
                    text.setTextColor(mErrorTextColor)
                }
                val text1 = view.findViewById<View>(R.id.loading_widget_error_text) as TextView?
                text1?.let { text ->
                    text.visibility = mErrorTextVisible
                    text.text = mErrorSubText
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mErrorSubTextSize.toFloat())
                    text.setTextColor(mErrorSubTextColor)
                }
                // The image's visibility is controlled by mErrorImageVisible, separately from the
                // texts.
                val iv = view.findViewById<View>(R.id.loading_widget_error_image) as ImageView?
                iv?.let { titleiv ->
                    titleiv.visibility = mErrorImageVisible
                    titleiv.setImageResource(mErrorImage)
                }
            } else if (resId == mLoadingResId) {
                val imageView =
                        view.findViewById<View>(R.id.loading_widget_loading_img)
                        as CircleImageView?
                imageView?.let {
                    val progresssDrawable = ProgressDrawable(it).apply {
                        spinnerState.apply {
                            frameCount = loadingProgressBgColor
                            alpha = 255
                            colors = intArrayOf(loadingProgressColor)
                            colorIndex = 0
                            frameIndex = colors[0]
                        }
                    }

                    it.setImageDrawable(progresssDrawable)
                    progresssDrawable.start()
                }

                // Only size and colour are set here; the loading text itself comes from the
                // layout.
                val text1 = view.findViewById<View>(R.id.loading_widget_loading_text) as TextView?
                text1?.let {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize.toFloat())
                    it.setTextColor(loadingTextColor)
                }
            }
        }
        // Reached for both cached and newly inflated views, so the requested screen always ends
        // visible, on top of whatever the earlier steps left showing.
        view.visibility = View.VISIBLE
    }

    /**
     * Runs once the XML children are added. With no children, nothing is registered and no state
     * is shown. Otherwise every child after the first is removed; for example, three children lead
     * to removeViews(1, 2), leaving child 0 as the content view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()


        if (childCount == 0) {
            return
        }
        if (childCount > 0) {
            removeViews(1, childCount - 1)
        }
        val child = getChildAt(0)
        setContentView(child)


        // In the layout editor showLayout is skipped, so previews keep the content child visible.
        // At runtime the widget starts on the loading screen.
        if (!isInEditMode) {
            showLayout(mLoadingResId)
        }
    }


    /**
     * 初始化异常布局
     *
     *
     * 其中，缺省的布局id分别是： emptyRes = R.layout.loading_widget_empty;
     * errorRes = R.layout.loading_widget_error; loadingRes =
     * R.layout.loading_widget_loading
     */
    init {
        // Assigned before anything else because showLayout uses this lateinit inflater.
        inflater = LayoutInflater.from(context)
        // No attribute set is passed, so every value comes from R.style.LoadingWidget_Style or
        // from the fallback given to each getter below. The indices are positions in
        // LoadingWidgetStyleable.attrs.
        val attrs = context!!.obtainStyledAttributes(
                null,
                LoadingWidgetStyleable.attrs,
                0, R.style.LoadingWidget_Style
        )

        //空白页面
        emptyImageResId = attrs.getResourceId(
                1,
                -1
        )
        emptyTitleTextSize = attrs.getDimensionPixelSize(
                11,
                resources.getDimension(R.dimen.sp16).toInt()
        )
        emptyTextSize = attrs.getDimensionPixelSize(
                8,
                resources.getDimension(R.dimen.sp14).toInt()
        )
        emptyTitleColor = attrs.getColor(
                10,
                resources.getColor(R.color.loading_widget_empty_text_color)
        )
        emptyTextColor = attrs.getColor(
                7,
                resources.getColor(R.color.loading_widget_empty_text_sub_color)
        )
        emptyTitle = attrs.getString(9).toString()
        emptyText = attrs.getString(6).toString()


        //错误页面
        mErrorImage = attrs.getResourceId(
                14,
                -1
        )
        mErrorTextSize = attrs.getDimensionPixelSize(
                21,
                resources.getDimension(R.dimen.sp16).toInt()
        )
        mErrorSubTextSize = attrs.getDimensionPixelSize(
                18,
                resources.getDimension(R.dimen.sp14).toInt()
        )
        mErrorTextColor = attrs.getColor(
                20,
                resources.getColor(R.color.loading_widget_error_text_color)
        )
        mErrorSubTextColor = attrs.getColor(
                17,
                resources.getColor(R.color.loading_widget_error_sub_text_color)
        )
        mErrorText = attrs.getString(19).toString()
        mErrorSubText = attrs.getString(16).toString()
        mRetryTextSize = attrs.getDimensionPixelSize(
                32,
                resources.getDimension(R.dimen.sp14).toInt()
        )
        mRetryTextColor = attrs.getColor(
                31,
                resources.getColor(R.color.loading_widget_error_retry_text_color)
        )
        mRetryText = attrs.getString(30).toString()
        mRetryBgColor = attrs.getColor(
                29,
                resources.getColor(R.color.loading_widget_error_retry_bg_color)
        )

        // Styling for the empty screen's retry button, applied by showLayout when the empty layout
        // is first inflated.
        mEmptyRetryTextSize = attrs.getDimensionPixelSize(5,
                resources.getDimension(R.dimen.sp14).toInt())

        mEmptyRetryTextColor = attrs.getColor(4,
                resources.getColor(R.color.loading_widget_error_retry_text_color))

        mEmptyRetryText = attrs.getString(3).toString()




        //加载页面
        loadingTextSize = attrs.getDimensionPixelSize(
                28,
                resources.getDimension(R.dimen.sp14).toInt()
        )
        loadingTextColor = attrs.getColor(
                27,
                resources.getColor(R.color.loading_widget_loading_text_color)
        )
        attrs.getString(26)
        loadingProgressColor = attrs.getColor(
                24,
                resources.getColor(R.color.loading_widget_loading_progress_color)
        )
        loadingProgressBgColor = attrs.getColor(
                23,
                resources.getColor(R.color.loading_widget_loading_progress_bg_color)
        )

        // These ids are what callers pass to showLayout to pick a state; the default layouts are
        // used when the style names none.
        mEmptyResId = attrs.getResourceId(
                2, R.layout.loading_widget_empty
        )
        mErrorResId = attrs.getResourceId(
                15, R.layout.loading_widget_error
        )
        mLoadingResId = attrs.getResourceId(
                25,
                R.layout.loading_widget_loading
        )

        //异常页面控制器显示位置
        errorGravity = attrs.getInt(
                13,
                -1
        )
        // Maps the raw value: 1 becomes Gravity.TOP, and anything else, including the -1 fallback,
        // becomes CENTER_VERTICAL.
        errorGravity = if (errorGravity == 1) Gravity.TOP else Gravity.CENTER_VERTICAL


        //空数据页面控制器显示位置
        emptyGravity = attrs.getInt(
                0,
                -1
        )

        // Same mapping for the empty screen: only 1 yields TOP.
        emptyGravity = if (emptyGravity == 1) Gravity.TOP else Gravity.CENTER_VERTICAL

        //空数据页面控制器显示位置
        emptyPadding = attrs.getDimensionPixelSize(
                12,
                resources.getDimensionPixelSize(R.dimen.dp30))

        //错误页面控制器显示位置
        attrs.getDimensionPixelSize(
                22,
                resources.getDimensionPixelSize(R.dimen.dp30)
        )


        // Must come after the last read, since a recycled TypedArray throws on further getter
        // calls.
        attrs.recycle()
    }
}
