/*
 * Implements the leaderboard operations for one instant game by forwarding them to
 * TapLeaderBoardApi, always tagged with instantGameId. The query and submit methods launch on an
 * IO coroutine and build query maps only from non-empty arguments. Results go straight to the
 * caller's TapTapCallback. openLeaderboard first requests a page URL, then moves to the main
 * dispatcher to show it. For a plain Activity it opens a page through LeaderboardUtils; for a
 * FragmentActivity it attaches a fragment inside a newly created full-screen container. The
 * activity is held weakly and is checked again after each asynchronous step.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.repository

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit

import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.instantgame.capability.dependency.utils.LeaderboardUtils
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.leaderboard.core.LeaderboardInterface
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.LeaderboardCollection
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.SubmitScoresRequest
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.LeaderboardScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.SubmitScoresResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UrlResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UserScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.event.DefaultTrackEvent
import com.taptap.instantgame.capability.openapis.leaderboard.event.LeaderboardApiAction
import com.taptap.instantgame.capability.openapis.leaderboard.service.TapLeaderBoardApi
import com.taptap.lite.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import unnamed.GameHost
import unnamed.GameInfoParcelable
import unnamed.LayerType

import java.lang.ref.WeakReference

class LeaderboardRepository(
    private val activityRef: WeakReference<Activity?>,
    private val instantGameId: String,
    private val tapAppId: String,
    private val gameInfo: GameInfoParcelable
) : LeaderboardInterface {

    companion object {
        private const val TAG = "LeaderboardRepository"
    }

    /**
     * SupervisorJob lets one failed request end without cancelling other requests running in the
     * same scope.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Main-dispatcher scope used only for view and fragment work in openLeaderboard.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Returns null once the activity has been garbage-collected, so callers must check the result
     * each time they need it rather than caching it.
     */
    private fun getActivity(): Activity? {
        return activityRef.get()
    }

    /**
     * A tracking event with func_name "init" is submitted every time a repository is constructed.
     */
    init {
        DefaultTrackEvent.Builder(LeaderboardApiAction.INIT.value, gameInfo).putArgs(
            "func_name",
            "init"
        )
            .build().submit()
    }

    override fun loadCurrentPlayerOrFriendsScore(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: TapTapCallback<UserScoreResponse>
    ) {
        // An empty leaderboardId or a null or empty periodToken is left out of the query; the
        // endpoint path comes from the collection.
        ioScope.launch {
            val queryParam = hashMapOf<String, String>()
            if (leaderboardId.isNotEmpty()) queryParam["leaderboardId"] = leaderboardId
            if (!periodToken.isNullOrEmpty()) queryParam["periodToken"] = periodToken

            TapLeaderBoardApi.loadCurrentPlayerLeaderboardScore(
                instantGameId,
                leaderboardCollection.getUserLeaderScorePath(),
                queryParam,
                callback
            )
        }
    }

    override fun loadLeaderboardScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        continuationToken: String?,
        maxSize: Int?,
        periodToken: String?,
        callback: TapTapCallback<LeaderboardScoreResponse>
    ) {
        ioScope.launch {
            val path = leaderboardCollection.getLeaderScoresPath()
            val queryParams = hashMapOf<String, String>()
            if (leaderboardId.isNotEmpty()) queryParams["leaderboardId"] = leaderboardId
            if (!periodToken.isNullOrEmpty()) queryParams["periodToken"] = periodToken
            // maxSize is sent only when it is positive, so 0, negative values and null are all
            // omitted; for example, 20 becomes "20".
            if (maxSize != null && maxSize > 0) queryParams["maxSize"] = maxSize.toString()
            // A null or empty continuationToken leaves the key out, which requests the first page.
            if (!continuationToken.isNullOrEmpty()) queryParams["continuationToken"] =
                continuationToken

            TapLeaderBoardApi.loadLeaderboardScores(
                instantGameId, path, queryParams, callback
            )
        }
    }

    override fun loadPlayerCenteredScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        maxCount: Int?,
        callback: TapTapCallback<LeaderboardScoreResponse>
    ) {
        ioScope.launch {
            val queryParams = hashMapOf<String, String>()
            if (leaderboardId.isNotEmpty()) queryParams["leaderboardId"] = leaderboardId
            // The caller's maxCount is sent under the key maxResults, and only when it is
            // positive.
            if (maxCount != null && maxCount > 0) queryParams["maxResults"] = maxCount.toString()
            TapLeaderBoardApi.loadPlayerCenteredScores(
                instantGameId, leaderboardCollection.getUserCenteredScorePath(), queryParams, callback
            )
        }
    }

    override fun openLeaderboard(
        leaderboardId: String,
        collection: LeaderboardCollection,
        callback: (Boolean, Int?, String?) -> Unit
    ) {
        // If the activity is already gone, the method returns at once and the callback is never
        // invoked.
        getActivity() ?: return
        ioScope.launch {
            // The collection's label, not its paths, is what the URL request receives.
            getLeaderboardUrl(leaderboardId, collection.getLabel(), object : TapTapCallback<UrlResponse> {
                override fun onSuccess(result: UrlResponse) {
                    // The activity is read again here because it may have been collected while the
                    // URL request was in flight.
                    mainScope.launch {
                        val activity = getActivity()
                        if (activity == null) {
                            callback.invoke(false, CommonErrorNum.INTERNAL_ERROR.errno, "failed to open leaderboard page")
                            return@launch
                        }
                        // A missing or empty URL only shows a toast and returns; the callback is
                        // not invoked on this path.
                        if(result.url?.uri.isNullOrEmpty()) {
                            BaseUIUtils.showToast(activity, activity.getString(R.string.request_leaderboard_url_fail))
                            return@launch
                        }
                        result.url?.uri?.let { url ->
                            if (activity !is FragmentActivity) {
                                if (activity.isFinishing || activity.isDestroyed) {
                                    callback.invoke(
                                        false,
                                        CommonErrorNum.INTERNAL_ERROR.errno,
                                        "failed to open leaderboard page"
                                    )
                                    return@launch
                                }
                                LeaderboardUtils.INSTANCE.openLeaderboardPage(activity, url) { success ->
                                    if (success) {
                                        callback.invoke(true, null, null)
                                    } else {
                                        callback.invoke(
                                            false,
                                            CommonErrorNum.INTERNAL_ERROR.errno,
                                            "failed to open leaderboard page"
                                        )
                                    }
                                }
                                return@launch
                            }

                            // The same finishing or destroyed check applies to the fragment path,
                            // because adding views or committing fragments to a dying activity
                            // would fail.
                            if (activity.isFinishing || activity.isDestroyed) {
                                callback.invoke(false, CommonErrorNum.INTERNAL_ERROR.errno, "failed to open leaderboard page")
                                return@launch
                            }
                            // The factory result is checked with "is Fragment" below; any other
                            // result is reported as INTERNAL_ERROR.
                            val leaderboardContainerFragment =
                                LeaderboardUtils.INSTANCE.createLeaderboardFragment(activityRef.get(), url)
                            if (leaderboardContainerFragment is Fragment) {
                                // A generated view id keeps this container from clashing with
                                // existing ids, and the fragment is later added by this id.
                                val randomId = View.generateViewId()
                                // If the activity is gone by now, orientation is null and the
                                // container goes to the content view branch.
                                val orientation = getActivity()?.resources?.configuration?.orientation
                                var rootView =FrameLayout(activity).also {
                                    it.id = randomId
                                    it.layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                }
                                // In landscape the container goes into the host's inner layer instead of the content view
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    (getActivity() as? GameHost)?.dispatchEvent(LayerType.INNER_LAYER)?.addView(rootView)
                                }else{
                                    // In portrait the container is attached to the window's
                                    // content view, so it covers the existing UI.
                                    getActivity()?.findViewById<ViewGroup>(
                                        Window.ID_ANDROID_CONTENT
                                    )?.addView(rootView)
                                }
                                (getActivity() as? FragmentActivity)?.supportFragmentManager?.commit(allowStateLoss = true)  {
                                    add(randomId, leaderboardContainerFragment)
                                }
                                // Success is reported once the transaction is scheduled, not once
                                // the fragment is actually shown.
                                callback.invoke(true, null, null)
                            } else {
                                callback.invoke(false, CommonErrorNum.INTERNAL_ERROR.errno, "failed to open leaderboard page")
                            }
                        }
                    }
                }

                // On a failed URL request a toast is shown when the activity still exists, and the
                // server's error code and message are passed through to the caller.
                override fun onFail(error: ErrorInfo) {
                    val activity = getActivity()
                    if (activity != null) BaseUIUtils.showToast(activity, activity.getString(R.string.request_leaderboard_url_fail))
                    callback.invoke(false, error.errorCode, error.errorMsg)
                }
            }
            )
        }
    }

    override fun submitScores(
        requestData: SubmitScoresRequest,
        callback: TapTapCallback<SubmitScoresResponse>
    ) {
        // The request object is passed through unchanged; only the game id is added.
        ioScope.launch {
            TapLeaderBoardApi.submitScores(
                instantGameId, requestData, callback
            )
        }
    }

    /**
     * Sends leaderboardId and the collection label as the request body; the result arrives through
     * the callback, not as a return value.
     */
    private suspend fun getLeaderboardUrl(
        leaderboardId: String,
        collection: String,
        callback: TapTapCallback<UrlResponse>
    ) {
        val body = hashMapOf<String, String>()
        body["leaderboardId"] = leaderboardId
        body["collection"] = collection
        TapLeaderBoardApi.getLeaderboardUrl(instantGameId, body, callback)

    }
}
