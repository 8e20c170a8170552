/*
 * When the watched view detaches from its window, reports an INTERNAL_ERROR failure to the
 * friends-authorization callback and cancels that request's coroutine scope. It removes itself
 * first, so it fires at most once.
 */
package com.zaldetia.sdkbridge.leaderboard

import android.view.View
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class DetachListener(
    private val callback: IAuthorizeLeaderboardFriendsCallback?,
    private val requestScope: CoroutineScope
) :
    View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
    }

    override fun onViewDetachedFromWindow(view: View) {
        view.removeOnAttachStateChangeListener(this) // 其实执行过一次后就不会再执行了,一了百了

        callback?.onFailure(
            CommonErrorNum.INTERNAL_ERROR.errno.toLong(),
            CommonErrorNum.INTERNAL_ERROR.errMsg
        )

        // Cancelling stops the pending request, so it sends no second result.
        requestScope.cancel()
    }
}
