/*
 * Fetches the share targets and a capped user list for a share-to-friend panel, and exposes each
 * as a StateFlow for the UI to collect. initData launches one IO coroutine that asks the share
 * provider for both lists. Each callback builds a new list and replaces the matching flow's value.
 */
package com.taptap.instantgame.capability.share.tofriend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.instantgame.capability.dependency.menu.MenuPanelItemBean
import com.taptap.instantgame.capability.dependency.share.ShareUtils
import com.taptap.instantgame.capability.share.data.ShareItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ShareToFriendViewModel(private val getGameInfo: () -> Any?) : ViewModel() {
    /**
     * Starts empty, so collectors see an empty list until the provider's callback publishes.
     */
    private val _shareItemsStateFlow = MutableStateFlow<List<MenuPanelItemBean>>(mutableListOf())
    val shareItemsStateFlow: StateFlow<List<MenuPanelItemBean>> get() = _shareItemsStateFlow

    private val _friendItemsStateFlow = MutableStateFlow<List<ShareItemData>>(mutableListOf())
    val friendItemsStateFlow: StateFlow<List<ShareItemData>> get() = _friendItemsStateFlow

    /**
     * If shareProvider is null, nothing is requested and both flows keep their current lists.
     * Calling this again re-requests and overwrites both flows.
     */
    fun initData() {
        viewModelScope.launch(Dispatchers.IO) {
            ShareUtils.shareProvider?.getShareableTypes {
                val items = mutableListOf<MenuPanelItemBean>()
                val dataList = mutableListOf<MenuPanelItemBean>()
                it.forEach { shareType ->
                    dataList.add(MenuPanelItemBean.PlatformShareBean(shareType))
                }
                items.addAll(dataList)
                _shareItemsStateFlow.value = items
            }

            // Requests at most SHARE_USER_LIMIT_COUNT users. For example, three returned users
            // become four items: the three users, then MoreUserItem.
            ShareUtils.shareProvider?.getShareUserList(SHARE_USER_LIMIT_COUNT) {
                val items = mutableListOf<ShareItemData>()
                // An empty result publishes an empty list with no MoreUserItem.
                if (it.isNotEmpty()) {
                    val dataList = mutableListOf<ShareItemData>()
                    it.forEach { bean ->
                        dataList.add(ShareItemData.ShareUserItemData(bean, false))
                    }
                    items.addAll(dataList)
                    // MoreUserItem is always last, after the user items.
                    items.add(ShareItemData.MoreUserItem.INSTANCE)
                }
                _friendItemsStateFlow.value = items
            }
        }
    }

    companion object {
        private const val SHARE_USER_LIMIT_COUNT = 10
    }
}
