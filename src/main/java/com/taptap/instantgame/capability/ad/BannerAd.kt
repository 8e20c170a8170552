/*
 * Connects cross-method calls from the script side to a native banner ad view. onCrossMethod logs
 * each call, launches its handling on the main scope and returns success at once, so results reach
 * the caller only through callbacks on the request's parsed result. "#SETDATA" creates the view
 * the first time through createBannerAdWithArgs and later goes through updateUIByArgs, which
 * either rebuilds the view for a new unit id or pushes a merged style. The fields keep the last
 * unit id, intervals and style so partial updates can fall back on them. A resize listener that
 * arrives before the view exists is held until creation, and "destroy" clears everything.
 */
package com.taptap.instantgame.capability.ad

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.ad.impl.AdProvider
import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsonConverter
import unnamed.JsBoundObject
import unnamed.LayerType
import unnamed.RequestPayload

/**
 * Reads [key] of a JSON object as [T]; null when this is not an object or the value cannot be converted.
 */
private inline fun <reified T : Any> JsonElement.readValue(key: String): T? {
    if (this !is JsonObject) return null
    // Any exception thrown during conversion is swallowed and turned into null.
    return runCatching { JsonConverter.fromJson(get(key), T::class.java) }.getOrNull()
}

class BannerAd: JsBoundObject() {
    /**
     * Every cross-method body runs on this main-dispatcher scope, so the fields below are read and
     * written from the main thread.
     */
    private val mainScope = MainScope()
    private var bannerView: IBannerAd? = null
    /**
     * These hold the last values from "#SETDATA", and updateUIByArgs compares against them.
     */
    private var _adUnitId: String? = null
    private var _adIntervals: Long? = null
    private var _style: BannerStyle? = null

    /***
     * 如果还没 creatBannerAd，onResize 会先被调用，需要先缓存，并在 creatBannerAd 后再添加。
     * 通过该参数存储 onResize 事件监听。
     */
    private var cacheResizeListener: ((Int, Int) -> Unit)? = null

    companion object {
        const val TAG = "BannerAd"
    }

    /**
     * Callers pass a style that is already converted with convertToPixel. The creator is built
     * from the page's activity, its game info and its top-layer result.
     */
    private fun createBannerAdView(
        adUnitId: String,
        adIntervals: Long? = null,
        style: BannerStyle
    ): IBannerAd {
        return AdProvider.INSTANCE.getICreateBannerAd(
            page.activity,
            AdUtilsKt.getGameInfo(page.navigation),
            page.dispatchEvent(LayerType.TOP_LAYER)
        ).createBannerAd(adUnitId, adIntervals, style)
    }

    /**
     * When no style can be found, no view is created and bannerView stays null, so the next
     * "#SETDATA" tries creation again. The unit id and intervals are still stored in that case,
     * and _style becomes null.
     */
    private fun createBannerAdWithArgs(argObj: JsonElement, defaultStyle: BannerStyle? = null) {
        // A missing unit id becomes an empty string, which is only logged and not rejected.
        val adUnitId = argObj.readValue<String>("adUnitId") ?: ""
        if (adUnitId.isBlank()) {
            TapLogger.loge(TAG, "createBtnWithArgs adUnitId is blank")
        }
        val adIntervals = argObj.readValue<Long>("adIntervals")

        _adUnitId = adUnitId
        _adIntervals = adIntervals

        // defaultStyle lets a rebuild for a new unit id keep the previous style when the arguments
        // carry none.
        val style = argObj.readValue<BannerStyle>("style") ?: defaultStyle
        _style = style
        if (style != null) {
            val bannerAdView = createBannerAdView(adUnitId, adIntervals, style.convertToPixel())
            // A listener cached by an early "onResize" is attached to the new view and then
            // dropped, so it is attached only once.
            cacheResizeListener?.let {
                bannerAdView.onResize(it)
            }
            cacheResizeListener = null
            bannerView = bannerAdView
        } else {
            TapLogger.loge(TAG, "createBtnWithArgs style is empty")
        }
    }

    /**
     * The values are joined with ", " without quoting, so each one must already be JSON-shaped
     * text. For example, ("") gives "[]" and ("a", "b") gives "[a, b]". With a null callback
     * nothing is sent.
     */
    private fun handlerCallback(callback: CallbackDispatcher2?, vararg response: Any?) {
        val dataStr = "[" + response.joinToString() + "]"
        callback?.invokeCallback(dataStr)
    }

    /*
    * 当传入非空且与当前不同的 adUnitId 时，会销毁原有 bannerView 并进行重新创建
    * 当传入 adIntervals 且值不为 null 时会直接更新 adIntervals 的值
    * 当传入 style 且与原有 style 不同时，会更新 style 的值
    * */
    private fun updateUIByArgs(argObj: JsonElement) {
        val adUnitId = argObj.readValue<String>("adUnitId")
        if (adUnitId != null && adUnitId.isNotEmpty()) {
            // A new non-empty id rebuilds the view from the whole argument object and returns. Any
            // intervals or style in the same call are then applied through creation instead of the
            // branches below.
            adUnitId.takeIf { it != _adUnitId }?.let {
                TapLogger.loge(TAG, "updateUIByArgs update adUnitId = $it")
                val originStyle = _style
                bannerView?.destroy()
                bannerView = null
                // 重新创建新的 bannerView 实例
                createBannerAdWithArgs(argObj, originStyle)
                return
            }
        }

        val adIntervals = argObj.readValue<Long>("adIntervals")
        // A missing or unconvertible value leaves the stored intervals untouched.
        adIntervals?.let {
            _adIntervals = it
        }

        val oriStyle = _style

        // Each missing style part falls back to the stored style, then to 0, 0, -1, -2. For
        // example, stored (10, 20, 300, 100) with {top: 50} gives (10, 50, 300, 100). With no
        // stored style, {width: 200} gives (0, 0, 200, -2).
        argObj.readValue<JsonElement>("style")?.let {
            val left = it.readValue<Int>("left") ?: oriStyle?.left
            val top = it.readValue<Int>("top") ?: oriStyle?.top
            val width = it.readValue<Int>("width") ?: oriStyle?.width
            val height = it.readValue<Int>("height") ?: oriStyle?.height
            val style = BannerStyle(left ?: 0, top ?: 0, width ?: -1, height ?: -2)
            // The view is updated only when the merged style is not equal to the stored one.
            if (oriStyle != style) {
                _style = style
                bannerView?.updateStyle(style.convertToPixel())
            }
        }
    }

    /**
     * The returned success only means the call was accepted, because the launched block runs
     * later. Unknown method names are ignored.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        TapLogger.logd(TAG, "onCrossMethod  ${param.method}, ${param.getElement()}")
        mainScope.launch {
            when (param.method) {
                /**
                 * 公用结构：
                 * ```
                 * data: [undefined? Error-error obj?]
                 * ```
                 */
                "onLoad" -> {
                    // Before a view exists, this listener and the others except onResize are
                    // dropped.
                    bannerView?.onLoad {
                        handlerCallback(param.parsedResult, "")
                    }
                }
                "offLoad" -> {
                    bannerView?.offLoad()
                }
                "onError" -> {
                    bannerView?.onError { errCode: Int, errMsg: String ->
                        val errorInfo = ErrorInfo("BannerAd:fail $errMsg", errCode, -1)
                        val errorJson = try {
                            TapJson.json.toJson(errorInfo)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                        handlerCallback(
                            param.parsedResult,
                            errorJson ?: ""
                        )
                    }
                }

                "offError" -> {
                    bannerView?.offError()
                }
                /**
                 * 公用结构：
                 * ```
                 * no data: []
                 * ```
                 */
                "show" -> {
                    // Calling show with no view reports code 1003 at once, without touching the
                    // ad.
                    if (bannerView == null) {
                        param.parsedResult?.reportError(
                            1003,
                            "adShow:fail empty view"
                        )

                    } else {
                        bannerView?.show(
                            {
                                // Success is also sent through reportError, with a null code and
                                // an ok message.
                                param.parsedResult?.reportError(null, "adShow:ok")
                            }, { errorCode, errorMsg, desc ->
                                TapLogger.loge(TAG, "adShow fail: $errorCode, $desc")
                                param.parsedResult?.reportError(errorMsg, "adShow:fail $desc")
                            })
                    }
                }
                "hide" -> {
                    bannerView?.hide()
                }
                /**
                 * 公用结构：
                 * ```
                 * data: [{width: w, height: h}]
                 * ```
                 */
                "onResize" -> {
                    // Only the latest early listener is kept, because each call replaces the one
                    // cached before it. For example, w=320 and h=100 later produce "[{width: 320,
                    // height: 100}]".
                    if (bannerView == null) {
                        cacheResizeListener = { width, height ->
                            handlerCallback(
                                param.parsedResult,
                                "{width: $width, height: $height}"
                            )
                        }
                    } else {
                        bannerView?.onResize { w, h ->
                            handlerCallback(param.parsedResult, "{width: $w, height: $h}")
                        }
                    }
                }
                "offResize" -> {
                    bannerView?.offResize()
                }
                /**
                 * 公用结构：
                 * ```
                 * no data: []
                 * ```
                 */
                "destroy" -> {
                    // All state is reset, so the next "#SETDATA" goes through first-time creation
                    // again.
                    bannerView?.destroy()
                    bannerView = null
                    _adUnitId = null
                    _adIntervals = null
                    _style = null
                    cacheResizeListener = null
                }

                "#SETDATA" -> {
                    // A null view means either the first call or an earlier creation that had no
                    // style.
                    if (bannerView == null) {
                        // 首次创建
                        createBannerAdWithArgs(param.getElement())
                    } else {
                        updateUIByArgs(param.getElement())
                    }
                }
            }
        }

        return CrossResult.success(null)
    }
}
