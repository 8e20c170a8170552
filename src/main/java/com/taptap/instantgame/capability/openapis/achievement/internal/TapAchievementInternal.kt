/*
 * Sends achievement unlock and step-increment requests for an instant game and reports their
 * results. Each request is first saved through AchievementDataStore under a key, then sent through
 * TapAchievementApi. The saved record is deleted on success or on a server error and kept for any
 * other failure, so tryUploadLocalData can resend it on construction and before each new request.
 * uploadingList holds the keys of records being sent so a retry pass skips them. Results reach
 * registered callbacks on the main thread as success codes 70001/70002 or error codes
 * 80010/80020/80030/80100, and newly unlocked achievements also get a toast.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

import android.app.Activity
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.openapis.achievement.NetworkUtil
import com.taptap.instantgame.capability.openapis.achievement.TapAchievementCallback
import com.taptap.instantgame.capability.openapis.achievement.TapTapAchievementResult
import com.taptap.instantgame.capability.openapis.achievement.TapTapAchievementType
import com.taptap.instantgame.capability.openapis.achievement.bean.AchievementResponse
import com.taptap.instantgame.capability.openapis.achievement.ui.AchievementToastManager
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallbackWithException
import com.taptap.instantgame.capability.openapis.leaderboard.utils.SessionUtils.generateSessionId
import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.TapTapException
import com.taptap.instantgame.net.extentions.runOnMain
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

/**
 * 成就系统的主要逻辑实现类
 */
class TapAchievementInternal(
    private val activityRef: WeakReference<Activity>,
    val instantGameId: String,
    val tapAppId: String
) {
    companion object {
        private const val TAG = "TapAchievementInternal"
    }

    /**
     * Read from the weak reference on every access, so it becomes null once the activity is
     * collected; showAchievements then does nothing.
     */
    val currentActivity: Activity?
        get() = activityRef.get()

    /**
     * Every dispatch loops over a toTypedArray snapshot, so a callback that registers or
     * unregisters while being notified does not disturb the loop in progress.
     */
    internal val achievementCallbacks = mutableListOf<TapAchievementCallback>()

    /**
     * Holds the keys of saved records whose request is in flight. A CopyOnWriteArrayList lets the
     * coroutine and network callbacks read and change it concurrently, and addIfAbsent lets an
     * unlock claim a key in one atomic step.
     */
    internal val uploadingList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * Created on first use with this instance; onDestroy and reset only tear it down and never
     * replace it.
     */
    internal val achievementToastManager: AchievementToastManager by lazy {
        AchievementToastManager(this)
    }

    /**
     * Created on first use with this instance; it holds the unlock and increment records as JSON
     * strings keyed by record key.
     */
    internal val achievementDataStore: AchievementDataStore by lazy {
        AchievementDataStore(this)
    }

    /**
     * Resends records left from earlier runs in the achievement scope, so the constructor does not
     * wait for storage or network.
     */
    init {
        TapAchievementApiKt.getAchievementScope().launch {
            tryUploadLocalData()
        }
    }

    fun onDestroy() {
        // Only the toast manager is torn down; registered callbacks and pending records stay.
        TapLogger.loge(TAG, "page destroyed")
        achievementToastManager.onDestroy()
    }

    /**
     * 注册成就报告结果回调
     */
    fun registerAchievementCallback(callback: TapAchievementCallback) {
        TapLogger.logi(TAG, "registerAchievementCallback")
        // A repeated registration is ignored, so each callback receives each event once.
        if (!achievementCallbacks.contains(callback)) {
            achievementCallbacks.add(callback)
        }
    }

    /**
     * 触发成就达成事件
     *
     * @param code 本次事件的响应码
     * @param result 本次事件的事件信息
     */
    internal fun notifyAchievementSuccess(
        code: Int,
        actionType: Int = 0,
        result: AchievementResponse? = null
    ) = runOnMain {
        // actionType selects the report: 0 passes only the code, 2 reports step progress, and 1
        // reports unlocks. Any other value also goes through the unlock checks below but without
        // the early return.
        if (actionType == 0) {
            achievementCallbacks.toTypedArray().forEach { it.onAchievementSuccess(code) }
            return@runOnMain
        }
        result?.let {
            val achievementId = it.achievement?.id
            // A result without an achievement id drops the whole event, including any platinum
            // unlock it carries.
            if (achievementId.isNullOrEmpty()) {
                achievementLogInfo("notifyAchievementSuccess fail, achievementId is null")
                return@runOnMain
            }
            // Step progress is always reported as NORMAL with currentSteps and never shows a
            // toast.
            if (actionType == 2) {
                achievementCallbacks.toTypedArray().forEach { callback ->
                    callback.onAchievementSuccess(
                        code, TapTapAchievementResult(
                            achievementId, it.achievement.name,
                            TapTapAchievementType.NORMAL, it.achievement.currentSteps
                        )
                    )
                }
                return@runOnMain
            } else {
                // For an unlock, continue only if the achievement or the platinum achievement is
                // newly unlocked. Example: achievement not new but platinum new gives one PLATINUM
                // callback and one toast.
                if (actionType == 1 && (it.platinumAchievement?.newlyUnlocked == true || it.achievement.newlyUnlocked)) {
                    // do nothing
                } else if (actionType == 1) {
                    return@runOnMain
                }
            }
            if (it.achievement.newlyUnlocked) {
                achievementToastManager.showToast(it.achievement)
                achievementCallbacks.toTypedArray().forEach { callback ->
                    callback.onAchievementSuccess(
                        code, TapTapAchievementResult(
                            achievementId, it.achievement.name,
                            TapTapAchievementType.NORMAL, it.achievement.currentSteps
                        )
                    )
                }
            }
            // The platinum report carries the id of the achievement that triggered it, with the
            // platinum achievement's name and steps.
            if (it.platinumAchievement?.newlyUnlocked == true) {
                achievementToastManager.showToast(it.platinumAchievement)
                achievementCallbacks.toTypedArray().forEach { callback ->
                    callback.onAchievementSuccess(
                        code, TapTapAchievementResult(
                            achievementId, it.platinumAchievement.name,
                            TapTapAchievementType.PLATINUM, it.platinumAchievement.currentSteps
                        )
                    )
                }
            }
        }
    }

    /**
     * The defaults of an empty id and message are passed to callbacks as they are, and dispatch is
     * posted to the main thread.
     */
    fun notifyAchievementError(
        achievementId: String = "",
        code: Int,
        errorMsg: String = ""
    ) {
        runOnMain {
            achievementCallbacks.toTypedArray().forEach {
                it.onAchievementFailure(achievementId, code, errorMsg)
            }
        }
    }

    /**
     * 解锁成就
     *
     * @param achievementId 成就ID，从成就配置获取
     */
    fun unlockAchievement(achievementId: String?) = TapAchievementApiKt.getAchievementScope().launch {
        achievementLogInfo("invoke unlockAchievement")
        // A null id returns without any callback or saved record.
        if (achievementId == null) {
            return@launch
        }
        // Earlier pending records are sent before this request so they are not left waiting behind
        // it.
        tryUploadLocalData()
        // The record is saved before the network check so an offline unlock survives for a later
        // retry. It uses the achievement id as its key, so repeated unlocks of one id share a
        // single record and a single in-flight guard.
        achievementDataStore.saveUnlockData(achievementId, achievementId)
        if (!NetworkUtil.isNetworkAvailable(currentActivity)) {
            achievementLogInfo("checkActionValid fail, network not available")
            // Offline reports 80030 but keeps the record; the next tryUploadLocalData sends it.
            notifyAchievementError(
                achievementId, 80030, "The network is currently unavailable"
            )
            return@launch
        }
        unlockAchievementInternal(achievementId, achievementId)
    }

    /**
     * 增加成就步数
     *
     * @param achievementId 成就ID，从成就配置获取
     * @param steps 要增加的步数
     */
    fun incrementSteps(achievementId: String, steps: Int) =
        TapAchievementApiKt.getAchievementScope().launch {
            achievementLogInfo("invoke incrementSteps")
            // A fresh random key per call keeps every increment as its own record; two offline
            // calls of 5 steps are later sent as two requests totalling 10.
            val uuid = UUID.randomUUID().toString()
            tryUploadLocalData()
            achievementLogInfo("save increment data: key=$uuid, achievementId=$achievementId, steps=$steps")
            // Saved before the network check so the steps are not lost offline.
            achievementDataStore.saveIncrementData(achievementId, steps, uuid)
            if (!NetworkUtil.isNetworkAvailable(currentActivity)) {
                achievementLogInfo("checkActionValid fail, network not available")
                notifyAchievementError(
                    achievementId, 80030, "The network is currently unavailable"
                )
                return@launch
            }
            incrementAchievementInternal(achievementId, steps, uuid)
        }

    /**
     * 拉起成就页
     */
    fun showAchievements() {
        achievementLogInfo("invoke showAchievements")
        // An empty tapAppId only logs; no page is opened and no callback fires.
        if (tapAppId.isEmpty()) {
            TapLogger.loge(TAG, "showAchievements fail, tapAppId is empty")
            return
        }
        currentActivity?.let {
            val packageName = it.packageName
            val className = it.javaClass.name
            // Passes the current activity's package and class name; nothing happens if the router
            // instance is absent.
            MiniAppRouter.INSTANCE.get()?.startAchievementPage(
                tapAppId,
                packageName,
                className
            )
        }
    }

    fun unregisterAchievementCallback(callback: TapAchievementCallback) {
        achievementCallbacks.remove(callback)
    }

    fun unregisterAllAchievementCallback() {
        achievementCallbacks.clear()
    }

    fun reset() {
        TapLogger.loge(TAG, "game reset")
        // Same teardown as onDestroy: only the toast manager, leaving callbacks and pending
        // records in place.
        achievementToastManager.onDestroy()
    }

    var isToastEnable: Boolean = true

    internal suspend fun tryUploadLocalData() {
        achievementDataStore.getLocalUnlockData()?.let {
            it.keys().forEach { key ->
                TapLogger.logi(TAG, "try upload unlock data: key=$key")
                // Keys already in flight are skipped so a retry pass does not send them a second
                // time.
                if (!uploadingList.contains(key)) {
                    // Unparseable cached entries are skipped
                    val json = it.getString(key)
                    // An empty or unparseable record yields null and is skipped but stays in the
                    // store, so it is tried again on every pass.
                    val localData: AchievementLocalData? = if (json.isNullOrEmpty()) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, AchievementLocalData::class.java) as AchievementLocalData?
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                    localData?.let { data ->
                        achievementLogInfo("try upload unlock: key=$key, achievementId=${data.achievementId}")
                        // The stored key is passed as localKey so success or a server error
                        // deletes exactly this record.
                        unlockAchievementInternal(data.achievementId, key)
                    }
                }
            }
        }
        // Increment records are replayed the same way, sending the stored step count under their
        // stored key.
        achievementDataStore.getLocalIncrementData()?.let {
            it.keys().forEach { key ->
                if (!uploadingList.contains(key)) {
                    // Unparseable cached entries are skipped
                    val json = it.getString(key)
                    val localData: AchievementLocalData? = if (json.isNullOrEmpty()) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, AchievementLocalData::class.java) as AchievementLocalData?
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                    localData?.let { data ->
                        achievementLogInfo("try upload increment: key=$key, achievementId=${data.achievementId}, steps=${data.steps}")
                        incrementAchievementInternal(data.achievementId, data.steps, key)
                    }
                }
            }
        }
    }

    /**
     * 解锁成就内部逻辑
     */
    internal suspend fun unlockAchievementInternal(
        achievementId: String,
        localKey: String = ""
    ) {
        // An empty localKey skips both this guard and the later record deletion. Otherwise
        // addIfAbsent claims the key atomically, and a second attempt for a key already in flight
        // returns without a request.
        if (localKey.isNotEmpty() && !uploadingList.addIfAbsent(localKey)) {
            return
        }
        // This session id only links the tracker's start, success and fail events and is separate
        // from the record key.
        val sessionId = generateSessionId()
        AchievementTracker.trackStart("unlock", sessionId, achievementId)
        TapAchievementApi.unlockAchievement(instantGameId, achievementId, object :
            TapTapCallbackWithException<AchievementResponse> {
            override fun onSuccess(result: AchievementResponse) {
                achievementLogInfo("unlockAchievement success, result=$result")
                AchievementTracker.trackSuccess("unlock", sessionId, achievementId)
                // MAINTAIN unlock code send please use 70001
                notifyAchievementSuccess(70001, 1, result)
                if (localKey.isNotEmpty()) {
                    uploadingList.remove(localKey)
                    achievementLogInfo("remove unlock data: sessionId=$localKey")
                    achievementDataStore.removeUnlockData(localKey)
                }
            }

            override fun onFail(exception: TapTapException) {
                achievementLogError("unlockAchievement fail, cause=${exception.message}", exception)
                // The key is released first on every failure so a later pass can retry the record.
                uploadingList.remove(localKey)
                // A server error is treated as final: its record is deleted and the error string
                // is mapped, "access_denied" to 80010 and anything else to 80020.
                if (exception is TapHttpException.ServerError) {
                    AchievementTracker.trackFail(
                        "unlock",
                        sessionId,
                        achievementId,
                        exception.error.code,
                        exception.error.msg
                    )
                    if (localKey.isNotEmpty()) {
                        uploadingList.remove(localKey)
                        achievementLogInfo("remove unlock data: sessionId=$localKey")
                        achievementDataStore.removeUnlockData(localKey)
                    }
                    val code = if (exception.error.error == "access_denied") {
                        80010
                    } else {
                        80020
                    }
                    notifyAchievementError(
                        achievementId, code, exception.error.error ?: ""
                    )
                } else if (exception is TapHttpException.ParseDataError) {
                    // A parse error, like any non-server failure, keeps the record for retry and
                    // reports 80100 with the exception message.
                    AchievementTracker.trackFail(
                        "unlock",
                        sessionId,
                        achievementId,
                        exception.httpCode,
                        exception.message
                    )
                    notifyAchievementError(
                        achievementId, 80100, "Unknown error: ${exception.message}"
                    )
                } else {
                    notifyAchievementError(
                        achievementId, 80100, "Unknown error: ${exception.message}"
                    )
                }
            }
        })
    }

    /**
     * 增加成就步数内部逻辑
     */
    private suspend fun incrementAchievementInternal(
        achievementId: String,
        steps: Int,
        localKey: String = ""
    ) {
        // Marks the key in flight so tryUploadLocalData passes skip this record while its request
        // runs.
        if (localKey.isNotEmpty() && !uploadingList.contains(localKey)) {
            uploadingList.add(localKey)
        }
        val sessionId = generateSessionId()
        AchievementTracker.trackStart("increment", sessionId, achievementId)
        TapAchievementApi.incrementSteps(
            instantGameId,
            achievementId,
            steps,
            object :
                TapTapCallbackWithException<AchievementResponse> {
                override fun onSuccess(result: AchievementResponse) {
                    achievementLogInfo("incrementSteps success: result=$result, sessionId=$localKey")
                    AchievementTracker.trackSuccess(
                        "increment",
                        sessionId,
                        achievementId
                    )
                    // MAINTAIN steps increment code send please use 70002
                    notifyAchievementSuccess(70002, 2, result)
                    // MAINTAIN newly unlocked code send please use 70001
                    if (result.achievement?.newlyUnlocked == true) {
                        // One increment can produce two reports: 70002 progress first, then 70001
                        // through the unlock path, which adds the toast and any platinum unlock.
                        notifyAchievementSuccess(70001, 1, result)
                    }
                    // The record is deleted only after both reports, and only when a key was
                    // given.
                    if (localKey.isNotEmpty()) {
                        uploadingList.remove(localKey)
                        achievementLogInfo("remove increment data: sessionId=$localKey")
                        achievementDataStore.removeIncrementData(localKey)
                    }
                }

                override fun onFail(exception: TapTapException) {
                    achievementLogError(
                        "incrementSteps fail, cause=${exception.message}",
                        exception
                    )
                    // Releasing the key on any failure lets the record be retried unless the
                    // server-error branch below deletes it.
                    uploadingList.remove(localKey)
                    if (exception is TapHttpException.ServerError) {
                        AchievementTracker.trackFail(
                            "increment",
                            sessionId,
                            achievementId,
                            exception.error.code,
                            exception.error.msg
                        )
                        if (localKey.isNotEmpty()) {
                            uploadingList.remove(localKey)
                            achievementLogInfo("remove increment data: sessionId=$localKey")
                            achievementDataStore.removeIncrementData(localKey)
                        }
                        // The same mapping as for unlocks: "access_denied" gives 80010, any other
                        // server error gives 80020, with the raw error string as the message.
                        val code = if (exception.error.error == "access_denied") {
                            80010
                        } else {
                            80020
                        }
                        notifyAchievementError(
                            achievementId, code, exception.error.error ?: ""
                        )
                    } else if (exception is TapHttpException.ParseDataError) {
                        AchievementTracker.trackFail(
                            "increment",
                            sessionId,
                            achievementId,
                            exception.httpCode,
                            exception.message
                        )
                        notifyAchievementError(
                            achievementId, 80100, "Unknown error: ${exception.message}"
                        )
                    } else {
                        notifyAchievementError(
                            achievementId, 80100, "Unknown error: ${exception.message}"
                        )
                    }
                }
            })
    }

}
