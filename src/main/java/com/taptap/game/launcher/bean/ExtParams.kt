/*
 * Holds the parameters for launching a game, filled from JSON through Gson's annotations and
 * passed between Android components as a Parcelable. writeToParcel writes the fields in one fixed
 * order, and CREATOR.createFromParcel reads them back in that same order. Nullable Int and Boolean
 * fields, and the logExtra map, are preceded by a 1/0 flag that says whether a value follows. The
 * equality, hashing, string and parcel logic covers only the constructor properties. The body
 * properties logCtx and isWorkshopLevel are never compared, printed or parceled, and the receiving
 * side gets their defaults. isWorkshopLevel is also marked transient, which Gson skips by default.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 游戏启动参数设置类
 * 该类表示游戏启动的参数，包括游戏包信息、防沉迷信息（未成年人）、游戏上下文内容以及自动化测试等配置
 */
data class ExtParams(
    /**
     * 游戏的应用ID
     * [tapAppId]
     */
    @Expose
    @SerializedName("tapAppId")
    var tapAppId: String? = null,
    /**
     * 会话ID
     * [sessionId]
     */
    @Expose @SerializedName("sessionId") var sessionId: String? = null,
    /**
     * 游戏启动的场景
     * [startScene]
     */
    @Expose @SerializedName("startScene") var startScene: String? = null,

    /**
     * 游戏的游玩时间限制
     * [limitTime]
     */
    @Expose @SerializedName("limitTime") var limitTime: Long = -1,
    /**
     * 是否开启游戏的防沉迷
     * [isAntiAddictionEnabled]
     */
    @Expose
    @SerializedName("isAntiAddictionEnabled")
    var isAntiAddictionEnabled: Boolean = false,
    /**
     * 是否是成人
     * [isAdult]
     */
    @Expose @SerializedName("isAdult") var isAdult: Boolean = true,
    /**
     * 是否自动化测试
     * [isAutoTest]
     */
    @Expose @SerializedName("isAutoTest") var isAutoTest: Boolean = false,
    /**
     * 自动化测试时长
     * [autoTestTime]
     */
    @Expose @SerializedName("autoTestTime") var autoTestTime: Int? = null,
    /**
     * 自动化测试类型
     * [testType]
     */
    @Expose @SerializedName("testType") var testType: String? = null,
    /**
     * 游戏地址
     * [packageUrl]
     */
    @Expose @SerializedName("packageUrl") var packageUrl: String? = null,

    /**
     * 是否清理游戏Profile
     * [cleanProfile]
     */
    @Expose @SerializedName("cleanProfile") var cleanProfile: Boolean? = false,

    /**
     * 游戏检测结果类型，默认 0
     * [inspectType]
     */
    @Expose @SerializedName("inspectType") var inspectType: Int = 0,
    /**
     * 调试参数
     * [devParams]
     */
    @Expose @SerializedName("devParams") var devParams: String? = null,
    /**
     * 场景参数
     * [sceneParam]
     */
    @Expose @SerializedName("invite_data") var sceneParam: String? = null,

    /**
     * 上一个场景参数
     * [referTrackInfo]
     */
    @Expose @SerializedName("referTrackInfo") var referTrackInfo: String? = null,

    /**
     * 是否忽略域名白名单
     * [ignoreDomainWhiteList]
     */
    @Expose @SerializedName("ignoreDomainWhiteList") var ignoreDomainWhiteList: Boolean = false,
    /**
     * 运行时是否已启动加载，同时兼容旧字段 hasPreloadResource
     * [runtimeStartLoaded]
     */
    @Expose
    @SerializedName(value = "runtimeStartLoaded", alternate = ["hasPreloadResource"])
    var runtimeStartLoaded: Boolean = false,
    /**
     * 是否已有运行时启动缓存
     * [hasRuntimeStartCache]
     */
    @Expose @SerializedName("hasRuntimeStartCache") var hasRuntimeStartCache: Boolean = false,
    /**
     * 日志额外的参数上传
     */
    @Expose @SerializedName("logExtra") var logExtra: Map<String, String>? = null,
    /**
     * 当前小游戏导航数据
     * [miniGameNavData]
     */
    @Expose @SerializedName("game_nav_data") var miniGameNavData: String? = null,
    /**
     * SCE 启动参数
     * [sceLaunchParams]
     */
    @Expose @SerializedName("sce_launch_params") var sceLaunchParams: String? = null,
    /**
     * 是否由游戏工具启动游戏
     * [isGameToolLaunch]
     */
    @Expose @SerializedName("isGameToolLaunch") var isGameToolLaunch: Boolean = false,
    /**
     * 原始任务ID
     * [originTaskId]
     */
    @Expose @SerializedName("originTaskId") var originTaskId: Int? = null,
    /**
     * 是否清理游戏资源缓存
     * [cleanResourceCache]
     */
    @Expose @SerializedName("cleanResourceCache") var cleanResourceCache: Boolean? = false

) : Parcelable {
    /**
     * 日志上下文
     * [logCtx]
     */
    @Expose @SerializedName("logCtx") var logCtx: String? = null

    /**
     * 是否是工坊级别
     * [isWorkshopLevel]
     */
    @Transient var isWorkshopLevel: Boolean = false

    // Compares every constructor property one by one and returns at the first mismatch. logCtx and
    // isWorkshopLevel are not checked, so two instances that differ only in those are equal.
    // logExtra is compared by map contents, not by identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // A null or any other type fails here, before any field is read.
        if (other !is ExtParams) return false

        if (tapAppId != other.tapAppId) return false
        if (sessionId != other.sessionId) return false
        if (startScene != other.startScene) return false
        if (limitTime != other.limitTime) return false
        if (isAntiAddictionEnabled != other.isAntiAddictionEnabled) return false
        if (isAdult != other.isAdult) return false
        if (isAutoTest != other.isAutoTest) return false
        if (autoTestTime != other.autoTestTime) return false
        if (testType != other.testType) return false
        if (packageUrl != other.packageUrl) return false
        if (cleanProfile != other.cleanProfile) return false
        if (inspectType != other.inspectType) return false
        if (devParams != other.devParams) return false
        if (sceneParam != other.sceneParam) return false
        if (referTrackInfo != other.referTrackInfo) return false
        if (ignoreDomainWhiteList != other.ignoreDomainWhiteList) return false
        if (runtimeStartLoaded != other.runtimeStartLoaded) return false
        if (hasRuntimeStartCache != other.hasRuntimeStartCache) return false
        if (logExtra != other.logExtra) return false
        if (miniGameNavData != other.miniGameNavData) return false
        if (sceLaunchParams != other.sceLaunchParams) return false
        if (isGameToolLaunch != other.isGameToolLaunch) return false
        if (originTaskId != other.originTaskId) return false
        if (cleanResourceCache != other.cleanResourceCache) return false

        return true
    }

    // Uses the same fields as equals, so equal objects always get equal hashes. Each step
    // multiplies the running value by 31 and adds the next field's hash, and a null field adds 0.
    // For example, with tapAppId null and sessionId "s", the value starts at 0 and then becomes
    // 31*0 + "s".hashCode().
    override fun hashCode(): Int {
        var result = tapAppId?.hashCode() ?: 0
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (startScene?.hashCode() ?: 0)
        result = 31 * result + limitTime.hashCode()
        result = 31 * result + isAntiAddictionEnabled.hashCode()
        result = 31 * result + isAdult.hashCode()
        result = 31 * result + isAutoTest.hashCode()
        result = 31 * result + (autoTestTime?.hashCode() ?: 0)
        result = 31 * result + (testType?.hashCode() ?: 0)
        result = 31 * result + (packageUrl?.hashCode() ?: 0)
        result = 31 * result + (cleanProfile?.hashCode() ?: 0)
        // An Int's hash is the value itself, so inspectType is added directly.
        result = 31 * result + inspectType
        result = 31 * result + (devParams?.hashCode() ?: 0)
        result = 31 * result + (sceneParam?.hashCode() ?: 0)
        result = 31 * result + (referTrackInfo?.hashCode() ?: 0)
        result = 31 * result + ignoreDomainWhiteList.hashCode()
        result = 31 * result + runtimeStartLoaded.hashCode()
        result = 31 * result + hasRuntimeStartCache.hashCode()
        result = 31 * result + (logExtra?.hashCode() ?: 0)
        result = 31 * result + (miniGameNavData?.hashCode() ?: 0)
        result = 31 * result + (sceLaunchParams?.hashCode() ?: 0)
        result = 31 * result + isGameToolLaunch.hashCode()
        result = 31 * result + (originTaskId?.hashCode() ?: 0)
        result = 31 * result + (cleanResourceCache?.hashCode() ?: 0)
        return result
    }

    // Prints the same constructor properties as equals, so logCtx and isWorkshopLevel never show
    // up in logs made from this string.
    override fun toString(): String {
        return "ExtParams(tapAppId=$tapAppId, sessionId=$sessionId, " +
                "startScene=$startScene, limitTime=$limitTime, isAntiAddictionEnabled=$isAntiAddictionEnabled, " +
                "isAdult=$isAdult, isAutoTest=$isAutoTest, autoTestTime=$autoTestTime, " +
                "testType=$testType, packageUrl=$packageUrl, cleanProfile=$cleanProfile, inspectType=$inspectType, " +
                "devParams=$devParams, sceneParam=$sceneParam, referTrackInfo=$referTrackInfo, " +
                "ignoreDomainWhiteList=$ignoreDomainWhiteList, runtimeStartLoaded=$runtimeStartLoaded, " +
                "hasRuntimeStartCache=$hasRuntimeStartCache, logExtra=$logExtra, " +
                "miniGameNavData=$miniGameNavData, sceLaunchParams=$sceLaunchParams, " +
                "isGameToolLaunch=$isGameToolLaunch, originTaskId=$originTaskId, " +
                "cleanResourceCache=$cleanResourceCache)"
    }

    // The companion is named CREATOR because Android's Parcelable lookup needs a static field with
    // that name.
    companion object CREATOR : Parcelable.Creator<ExtParams> {
        /**
         * Suppresses the warning for the unchecked cast of the rebuilt map.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ExtParams {

            // Kotlin evaluates named arguments in the order they are written. Each read below
            // therefore takes the next value from the parcel, and the order must match
            // writeToParcel exactly. Reordering or inserting a field on only one side shifts every
            // later read.
            return ExtParams(
                tapAppId = parcel.readString(),
                sessionId = parcel.readString(),
                startScene = parcel.readString(),
                limitTime = parcel.readLong(),
                isAntiAddictionEnabled = parcel.readInt() != 0,  // 读取布尔值
                isAdult = parcel.readInt() != 0,  // 读取布尔值
                isAutoTest = parcel.readInt() != 0,  // 读取布尔值
                autoTestTime = if (parcel.readInt() == 0) null else parcel.readInt(),  // 读取可空的 Int
                testType = parcel.readString(),
                packageUrl = parcel.readString(),
                cleanProfile = if (parcel.readInt() == 0) null else parcel.readInt() != 0,  // 读取可空的 Boolean
                inspectType = parcel.readInt(),
                devParams = parcel.readString(),
                sceneParam = parcel.readString(),
                referTrackInfo = parcel.readString(),
                ignoreDomainWhiteList = parcel.readInt() != 0,  // 读取布尔值
                runtimeStartLoaded = parcel.readInt() != 0,  // 读取布尔值
                hasRuntimeStartCache = parcel.readInt() != 0,  // 读取布尔值
                logExtra = if (parcel.readInt() == 0) null else {
                    // The entry count is read only after a presence flag of 1. A flag of 0 leaves
                    // logExtra null and reads nothing more for it.
                    val size = parcel.readInt()
                    // readString may return null, so the map is built with nullable key and value
                    // types and only cast at the end.
                    val map = LinkedHashMap<String?, String?>(size)
                    repeat(size) { map[parcel.readString()] = parcel.readString() }
                    // The cast is not checked at runtime, so a null key or value read from the
                    // parcel stays in the map despite the non-null declared type.
                    map as Map<String, String>
                },
                miniGameNavData = parcel.readString(),
                sceLaunchParams = parcel.readString(),
                isGameToolLaunch = parcel.readInt() != 0,  // 读取布尔值
                originTaskId = if (parcel.readInt() == 0) null else parcel.readInt(),  // 读取可空的 Int
                cleanResourceCache = if (parcel.readInt() == 0) null else parcel.readInt() != 0 // 读取可空的 Boolean
            )
        }

        /**
         * Android calls this to build typed arrays when unparceling; every slot starts as null.
         */
        override fun newArray(size: Int): Array<ExtParams?> {
            return arrayOfNulls(size)
        }
    }

    // The write order here is the wire format that createFromParcel relies on. Any new field has
    // to be added at the same position in both methods.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tapAppId)
        dest.writeString(sessionId)
        dest.writeString(startScene)
        dest.writeLong(limitTime)
        // Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (isAntiAddictionEnabled) 1 else 0)  // 写入布尔值
        dest.writeInt(if (isAdult) 1 else 0)  // 写入布尔值
        dest.writeInt(if (isAutoTest) 1 else 0)  // 写入布尔值
        // A present value writes the flag 1 and then the number, so 30 becomes 1, 30. Null writes
        // only 0, and the reader then returns null without reading a second int.
        autoTestTime?.also {
            dest.writeInt(1)
            dest.writeInt(it)  // 写入可空的 Int
        } ?: dest.writeInt(0)
        dest.writeString(testType)
        dest.writeString(packageUrl)

        // cleanProfile defaults to false but can be null, so it needs the flag. False writes 1, 0,
        // true writes 1, 1 and null writes only 0, so all three states survive the round trip.
        cleanProfile?.also {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)  // 写入可空的 Boolean
        } ?: dest.writeInt(0)

        // inspectType is not nullable and goes out as a bare int with no flag.
        dest.writeInt(inspectType)
        dest.writeString(devParams)
        dest.writeString(sceneParam)
        dest.writeString(referTrackInfo)
        dest.writeInt(if (ignoreDomainWhiteList) 1 else 0)  // 写入布尔值
        dest.writeInt(if (runtimeStartLoaded) 1 else 0)  // 写入布尔值
        dest.writeInt(if (hasRuntimeStartCache) 1 else 0)  // 写入布尔值

        // 写入 Map
        logExtra?.also {
            // The layout is flag, then count, then alternating key and value strings. For example,
            // {"a" to "b"} writes 1, 1, "a", "b".
            dest.writeInt(1)
            dest.writeInt(it.size)
            // Entries go out in the map's iteration order. The reader puts them into a
            // LinkedHashMap, which keeps that order.
            it.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeString(value)
            }
        } ?: dest.writeInt(0)

        // 写入剩余的字段
        dest.writeString(miniGameNavData)
        // sceLaunchParams goes through writeString, which keeps a null distinct from an empty
        // string without a separate flag.
        dest.writeString(sceLaunchParams)
        dest.writeInt(if (isGameToolLaunch) 1 else 0)  // 写入布尔值
        // Uses the same flag-then-value layout as autoTestTime, so a null originTaskId costs only
        // one int.
        originTaskId?.also {
            dest.writeInt(1)
            dest.writeInt(it)  // 写入可空的 Int
        } ?: dest.writeInt(0)

        // Uses the same three-state layout as cleanProfile. It is the last value written and must
        // stay the last value read.
        cleanResourceCache?.also {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)  // 写入可空的 Boolean
        } ?: dest.writeInt(0)
    }

    // Returns 0 because no file descriptors are written into the parcel, so the
    // CONTENTS_FILE_DESCRIPTOR bit is not set.
    final override fun describeContents(): Int {
        return 0
    }
}
