/*
 * Feeds a RecyclerView with share targets: user rows and a "more" button row. Selection lives in
 * each user item's isSelected flag, which a tap flips in place; the list counts as being in
 * selecting mode whenever any user item is selected. When a tap changes that mode, every row is
 * rebound and onSelectingChangedListener hears the new mode; otherwise only the tapped row is
 * rebound. refreshList replaces the items and getSelectedUserList collects the chosen users.
 */
package com.taptap.instantgame.capability.share

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taptap.instantgame.capability.dependency.share.ShareUserBean
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.openapis.R
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutShareUserDialogItemBinding
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutShareUserMoreItemBinding
import com.taptap.instantgame.capability.share.data.ShareItemData
import unnamed.FastClickUtils as FastClickGuard

/**
 * onSelectingChangedListener receives true when the first user becomes selected and false when the
 * last one is deselected; onMoreUserClicked fires from the more row.
 */
class FriendItemsAdapter(
    val context: Context,
    private val onSelectingChangedListener: (Boolean) -> Unit,
    private val onMoreUserClicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taps mutate isSelected on these item objects, so the selection is also visible to whoever
     * holds the same item objects.
     */
    private var friendItems: List<ShareItemData> = emptyList()


    companion object {
        private const val TAG = "FriendItemsAdapter"
        private const val TYPE_USER = 0
        private const val TYPE_MORE_BTN = 1
    }

    // 是否处于选择模式
    private fun isSelecting(): Boolean {
        if (friendItems.isEmpty()) return false
        return friendItems.any { 
            it is ShareItemData.ShareUserItemData && it.isSelected 
        }
    }

    private fun notifySelectingChanged(selecting: Boolean) {
        // Every row is rebound first so checkboxes appear or disappear across the list, then the
        // outside listener is told.
        notifyDataSetChanged()
        onSelectingChangedListener.invoke(selecting)
    }

    override fun getItemCount(): Int = friendItems.size

    override fun getItemViewType(position: Int): Int {
        // Every ShareItemData subtype needs a view type here; any other item throws.
        return when (friendItems[position]) {
            is ShareItemData.ShareUserItemData -> TYPE_USER
            is ShareItemData.MoreUserItem -> TYPE_MORE_BTN
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * 获取当前选中的用户信息列表
     *
     * @description 返回当前被选中的用户信息列表，用于分享操作。
     * 遍历所有列表项，收集选中状态的用户信息。
     *
     * @return List<ShareUserBean> 选中的用户信息列表
     */
    fun getSelectedUserList(): List<ShareUserBean> {
        // Keeps list order and skips non-user items such as the more button.
        val selectedUsers = friendItems
            .filterIsInstance<ShareItemData.ShareUserItemData>()
            .filter { it.isSelected }
            .map { it.userBean }

        Log.i(TAG, "Selected users: $selectedUsers")
        return selectedUsers
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = friendItems[position]
        // Computed once per bind and captured by the click listener below as the mode before the
        // tap.
        val selecting = isSelecting()
        if (holder is MoreUserHolder) {
            holder.binding.root.setOnClickListener {
                if (FastClickGuard.isFastClick()) return@setOnClickListener
                Log.i(TAG, "More user item clicked")
                onMoreUserClicked()
            }
        } else if (holder is UserItemHolder) {
            holder.binding.apply {
                // A non-user item in a user holder ends the bind with no view changes.
                val bean = item as? ShareItemData.ShareUserItemData ?: return
                labelView.text = bean.userBean.name
                ImageLoaderUtils.loadImage(
                    iconView,
                    bean.userBean.avatar,
                    R.drawable.ig_default_user_avatar,
                    true
                )
                // Selected users get a dimmed avatar in addition to the checked box.
                iconView.alpha = if (bean.isSelected) 0.4f else 1.0f
                // While selecting, the checkbox takes the online indicator's place; otherwise
                // offline users get INVISIBLE so the row keeps its layout.
                if (selecting) {
                    friendCheckbox.visibility = View.VISIBLE
                    onlineStatusView.visibility = View.GONE
                    friendCheckbox.isChecked = bean.isSelected
                } else {
                    friendCheckbox.visibility = View.GONE
                    onlineStatusView.visibility =
                        if (bean.userBean.isOnline) View.VISIBLE else View.INVISIBLE
                }
                val clickListener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (FastClickGuard.isFastClick()) return
                        bean.isSelected = !bean.isSelected
                        val isNowSelecting = isSelecting()
                        // Example: with nothing selected, tapping A changes selecting from false
                        // to true and refreshes the whole list; tapping B next leaves it true, so
                        // only B's row is refreshed.
                        if (isNowSelecting != selecting) {
                            // 选择模式发生变化时，刷新整个列表并通知外部
                            notifySelectingChanged(isNowSelecting)
                        } else {
                            notifyItemChanged(position)
                        }
                    }
                }
                root.setOnClickListener(clickListener)
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_MORE_BTN yields a user row holder.
        return if (viewType == TYPE_MORE_BTN) {
            val binding = IgLayoutShareUserMoreItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            MoreUserHolder(binding)
        } else {
            val binding = IgLayoutShareUserDialogItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            UserItemHolder(binding)
        }
    }

    /**
     * 更新好友列表数据
     *
     * @param newItems 新的好友列表数据
     */
    fun refreshList(newItems: List<ShareItemData>) {
        Log.i(TAG, "Refreshing friend items list with ${newItems.size} items")
        this.friendItems = newItems
        // A full rebind, since the new list may differ in size, order and selection flags.
        notifyDataSetChanged()
    }

    inner class UserItemHolder(val binding: IgLayoutShareUserDialogItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }

    inner class MoreUserHolder(val binding: IgLayoutShareUserMoreItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }
}
