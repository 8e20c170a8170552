/*
 * Ties the SDK's feature managers to one script page through a shared ObjectManager and
 * NativeBridgeCrossObject. Calls coming back from the script reach the NativeCallHandler given to
 * JsonSender, which splits each message into a header and raw args. A #RUN call is routed to the
 * pooled IHandleResult named by its handle, and a #DISPOSE call removes the listed handles from
 * JavaObjectPool. Most manager getters build a new manager on every read. The relation, vibrate
 * and TapDB managers are built once, lazily.
 */
package com.zaldetia.sdkbridge

import android.util.Log
import com.zaldetia.sdkbridge.achievement.AchievementManager
import com.zaldetia.sdkbridge.ad.RewardedVideoAdManager
import com.zaldetia.sdkbridge.authorize.PrivacyAuthorizeManager
import com.zaldetia.sdkbridge.base.JavaObjectPool
import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager
import com.zaldetia.sdkbridge.login.LoginManager
import com.zaldetia.sdkbridge.payment.PaymentManager
import com.zaldetia.sdkbridge.relation.RelationManager
import com.zaldetia.sdkbridge.shared.SharedManager
import com.zaldetia.sdkbridge.tapdb.TapDBDataAnalysisManager
import com.zaldetia.sdkbridge.user.UserInfoManager
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil
import com.zaldetia.sdkbridge.vibrate.VibrateManager
import unnamed.ObjectManager
import unnamed.JsonSender
import unnamed.NativeBridgeCrossObject
import unnamed.NativeCallHandler
import unnamed.SceLogger

class TapOpenSDKInstance {

    private val jsCall: JsonSender = JsonSender(object : NativeCallHandler {
        override fun nativeCall(jsString: String, block: (Any?) -> Any?) {
            Log.d("TapOpenSDKInstance", " nativeCall $jsString")
            try {
                // For a message such as tj.onNativeCall({"handle":3,"method":"#RUN", args:[7]}),
                // the header becomes {"handle":3,"method":"#RUN"} once "}" is added. The args text
                // becomes [7], because the last two characters "})" are cut off. If ", args:" is
                // missing, hr is -1, substring throws, and the outer catch logs the error.
                val begin = jsString.indexOf("tj.onNativeCall(")
                val hr = jsString.indexOf(", args:")
                val header = jsString.substring(
                    begin + "tj.onNativeCall(".length,
                    hr
                ) + "}"
                // A header that fails to parse gives null here. The !! then throws, so the outer
                // catch ends this call after logging.
                var ro = try {
                    BridgeJsonUtil.INSTANCE.fromJson(header, ResultObject::class.java)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }!!
                ro.origArgs = jsString.substring(
                    hr + ", args:".length,
                    jsString.length - 2
                )
                // The handler reads crossObjectMgr only when a call arrives, which is after
                // construction. This is why it can use a property that is declared below it.
                ro.crossObjectMgr = crossObjectMgr
                // If the handle has no pooled object, or the object is not an IHandleResult, the
                // cast throws. runCatching drops that error silently. Method names other than #RUN
                // and #DISPOSE are ignored.
                if (ro.method == "#RUN") {
                    runCatching {
                        val po = JavaObjectPool.INSTANCE.getObject(ro.handle)?.obj as IHandleResult
                        po.onResult(ro)
                    }
                } else if (ro.method == "#DISPOSE") {
                    runCatching {
                        // The args are a JSON array of handles: for example, [4,9] removes handles
                        // 4 and 9 from the pool.
                        ro.argsArray?.forEach {
                            JavaObjectPool.INSTANCE.removeObject(it.asLong)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    })

    /**
     * TapOpenSDKEnvironment's page must already be set when this instance is created, or the !!
     * throws during construction.
     */
    private val crossObjectMgr: ObjectManager = ObjectManager(jsCall, SceLogger(5), TapOpenSDKEnvironment.INSTANCE.page!!)

    private var nativeBridge: NativeBridgeCrossObject = NativeBridgeCrossObject(crossObjectMgr)

    /**
     * Each read returns a new UserInfoManager; the same holds for the other get() properties
     * below.
     */
    val userInfoManager: UserInfoManager
        get() = UserInfoManager(crossObjectMgr, nativeBridge)

    fun getAchievementManager(isShowPopUps: Boolean): AchievementManager {
        return AchievementManager(crossObjectMgr, nativeBridge, isShowPopUps)
    }

    val loginManager: LoginManager
        get() = LoginManager(crossObjectMgr, nativeBridge)

    val paymentManager: PaymentManager
        get() = PaymentManager(crossObjectMgr, nativeBridge)

    fun getRewardedVideoAdManager(
        rewardsName: String,
        showFailureGuide: Boolean
    ): RewardedVideoAdManager {
        return RewardedVideoAdManager(
            crossObjectMgr,
            nativeBridge,
            rewardsName,
            showFailureGuide
        )
    }

    val privacyAuthorizeManager: PrivacyAuthorizeManager
        get() = PrivacyAuthorizeManager(crossObjectMgr, nativeBridge)

    val sharedManager: SharedManager
        get() = SharedManager(crossObjectMgr, nativeBridge)

    val leaderboardManager: LeaderboardManager
        get() = LeaderboardManager(crossObjectMgr, nativeBridge)

    /**
     * Built on first read and reused afterwards; concurrent first reads share one lock, so only
     * one instance is created.
     */
    val relationManager: RelationManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        RelationManager(crossObjectMgr, nativeBridge)
    }

    val vibrateManager: VibrateManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        VibrateManager(crossObjectMgr, nativeBridge)
    }

    val tapDBDataAnalysisManager: TapDBDataAnalysisManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        // This manager receives only the page, not crossObjectMgr or nativeBridge.
        TapDBDataAnalysisManager(crossObjectMgr.page)
    }
}
