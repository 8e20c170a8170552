/*
 * Adapts a list of menu entries into a RecyclerView where toolbar functions and platform share
 * targets use the same item layout but separate holder classes picked by view type. Binding hands
 * icons, labels and click actions to two optional helpers, so the owner must assign them before
 * items bind or those parts are skipped. A share click launches a coroutine that awaits the
 * suspend content getter before passing the result to the share helper. Both kinds of click go
 * through one debounce that drops clicks arriving under 500 ms after the last accepted one.
 */
package com.taptap.instantgame.capability.share

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.instantgame.capability.dependency.menu.MenuPanelItemBean
import com.taptap.instantgame.capability.dependency.share.ShareContent
import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutTapShareDialogItemBinding

import androidx.core.content.ContextCompat
import unnamed.ThemisSdkUtils
import unnamed.dpToPx
import kotlinx.coroutines.launch

internal class GameShareAdapter(
	val context: Context,
	private val items: List<MenuPanelItemBean>,
	private val shareContentGetter: suspend (ShareType) -> ShareContent
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * When null, every call made through it during binding and clicks is skipped.
	 */
	var toolbarHelper: ToolbarHelper? = null
	var socialShareHelper: SocialShareHelper? = null

	inner class ItemHolder(val binding: IgLayoutTapShareDialogItemBinding) : RecyclerView.ViewHolder(
		binding.root
	) {
		/**
		 * Kept so a recycled holder can remove its earlier listener before adding a new one.
		 */
		var attachListener: View.OnAttachStateChangeListener? = null
	}

	inner class AppItem(val binding: IgLayoutTapShareDialogItemBinding) : RecyclerView.ViewHolder(
		binding.root
	)

	/**
	 * Share clicks run in coroutines launched on this main scope, so each share runs its steps in
	 * order.
	 */
	private val mainScope = ThemisSdkUtils.createMainScope()

	override fun getItemCount(): Int = this.items.size

	override fun getItemViewType(position: Int): Int {
		// The when has no else branch, so these two subtypes cover every item.
		return when (items[position]) {
			is MenuPanelItemBean.ToolbarFuncBean -> TYPE_TOOLBAR
			is MenuPanelItemBean.PlatformShareBean -> TYPE_SOCIAL
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val viewItem = items[position]
		when (viewItem) {
			is MenuPanelItemBean.ToolbarFuncBean -> {
				(holder as? ItemHolder)?.let { itemHold ->
					val item = viewItem.item
					val binding = itemHold.binding
					val iconImage = binding.icon
					// Padding is 8dp on all four sides.
					iconImage.setPadding(context.dpToPx(8f))
					toolbarHelper?.getIconBgRes(item)?.let {
						binding.icon.setBackgroundResource(it)
					}

					toolbarHelper?.getIconTintRes(item)?.let {
						val icon: ImageView = binding.icon
						val color = ContextCompat.getColor(context, it)
						if (color != 0) {
							if (color == 0) {
								icon.colorFilter = null
							} else {
								icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
							}
						}
					}

					toolbarHelper?.bindMenuItemView(
						item,
						binding.icon,
						binding.label,
						binding.progressCircular
					)

					// Steps run in order: before, execute, after. The dialog is cancelled only
					// when executeClick returns true, and a null helper counts as false. The red
					// point is hidden after every accepted click.
					itemHold.itemView.setOnClickListener(object : View.OnClickListener {
						override fun onClick(v: View) {
							if (isFastDoubleClick()) return
							toolbarHelper?.beforeExecuteClick(item)
							val executeResult = toolbarHelper?.executeClick(
								toolbarHelper?.getDialog(),
								item
							) == true
							toolbarHelper?.afterExecuteClick(v, item)
							if (executeResult) {
								toolbarHelper?.getDialog()?.cancel()
							}
							binding.ivRedPoint.gone()
						}
					})

					// Without this removal, each rebind would stack another listener, and
					// onViewAttachedToWindow would fire once per stacked listener.
					itemHold.attachListener?.let { itemHold.itemView.removeOnAttachStateChangeListener(it) }
					val attachListener = object :
						View.OnAttachStateChangeListener {
						override fun onViewAttachedToWindow(v: View) {
							toolbarHelper?.onViewAttachedToWindow(item)
						}

						override fun onViewDetachedFromWindow(v: View) {
						}
					}
					itemHold.attachListener = attachListener
					itemHold.itemView.addOnAttachStateChangeListener(attachListener)
				}
			}

			is MenuPanelItemBean.PlatformShareBean -> {
				val shareType = viewItem.item
				(holder as? AppItem)?.let { item ->
					item.binding?.apply {
						this.let { binding ->

							// 设置图标
							socialShareHelper?.getShareIconResource(shareType)?.let {
								binding.icon.setImageResource(it)
							}

							// 设置名称
							socialShareHelper?.getShareName(shareType)?.let {
								binding.label.text = it
							}

							// 设置角标
							val badge = socialShareHelper?.getShareBadge(shareType)
							// Null or blank badges use INVISIBLE rather than GONE, so the badge
							// keeps its layout space.
							if (!badge.isNullOrBlank()) {
								binding.badge.visible()
								binding.badge.text = badge
							} else {
								binding.badge.invisible()
							}

							(binding.icon.parent as View)
								.click {
									// shareContentGetter suspends here, and its result goes
									// straight to executeShare; afterClick receives the clicked
									// parent view.
									mainScope.launch {
										socialShareHelper?.beforeExecute(shareType)
										socialShareHelper?.executeShare(
											shareType,
											shareContentGetter(shareType)
										)
										socialShareHelper?.afterClick(it, shareType)
									}

								}
						}
					}
				}
			}
		}
	}

	/**
	 * Both branches inflate the same layout. Only the holder class differs, and the safe casts in
	 * onBindViewHolder rely on that class.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			TYPE_TOOLBAR -> {
				val binding = IgLayoutTapShareDialogItemBinding.inflate(
					LayoutInflater.from(parent.context),
					parent,
					false
				)
				ItemHolder(binding)
			}

			else -> {
				val binding = IgLayoutTapShareDialogItemBinding.inflate(
					LayoutInflater.from(parent.context),
					parent,
					false
				)
				AppItem(binding)
			}
		}
	}

	/**
	 * One timestamp is shared by all items, so a click on one item also suppresses a quick click
	 * on any other.
	 */
	private var mPrevClickTime: Long = 0

	private fun View.invisible() {
		visibility = View.INVISIBLE
	}

	private fun View.gone() {
		visibility = View.GONE
	}

	private fun View.visible() {
		visibility = View.VISIBLE
	}

	private fun isFastDoubleClick(): Boolean = isFastDoubleClick(500)

	private fun View.click(function: (view: View) -> Unit) {
		setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (isFastDoubleClick()) return
				function(v!!)
			}
		})
	}

	private fun View.setPadding(padding: Int) {
		setPadding(padding, padding, padding, padding)
	}

	private fun isFastDoubleClick(interval: Long): Boolean {
		val curRealTime = SystemClock.elapsedRealtime()
		// Example: prev 1000 and now 1300 gives 300, which is in 1..499, so the click is a double
		// and prev stays 1000. At now 1600 the gap is 600, so the click is accepted and prev
		// becomes 1600. A gap of 0 also counts as accepted.
		val isFastDoubleClick = curRealTime - mPrevClickTime in 1 until interval
		if (!isFastDoubleClick) {
			mPrevClickTime = curRealTime
		}

		return isFastDoubleClick
	}

	companion object {
		/**
		 * These values are returned by getItemViewType and switched on in onCreateViewHolder.
		 */
		private const val TYPE_SOCIAL = 0
		private const val TYPE_TOOLBAR = 1
	}
}
