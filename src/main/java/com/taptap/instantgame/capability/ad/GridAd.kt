/*
 * GridAd connects script-side calls to a native grid ad view. Each request runs on the main
 * coroutine scope and is dispatched by method name: "#SETDATA" creates the view the first time and
 * updates it on later calls, and the other methods forward to the view or register callbacks.
 * Results go back to the script through the request's parsedResult dispatcher. An onResize
 * listener registered before the view exists is cached and attached once the view is built.
 * "destroy" clears the view and all stored settings.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsonConverter
import unnamed.JsBoundObject
import unnamed.LayerType
import unnamed.RequestPayload

class GridAd : JsBoundObject() {
    private val mainScope: CoroutineScope = MainScope()
    private var gridView: IBannerAd? = null
    private var _adUnitId: String? = null
    private var _adIntervals: Long? = null
    private var _style: BannerStyle? = null
    private var _adTheme: String? = null
    private var _gridCount: Long? = null
    /**
     * Holds the latest onResize callback registered while gridView is null. createGridWithArgs
     * passes it to the new view and then clears it.
     */
    private var cacheResizeListener: ((Int, Int) -> Unit)? = null

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        TapLogger.logd(TAG, "onCrossMethod  ${param.method}, ${param.element}")
        // The work is launched asynchronously, so the returned SUCCESS only means the request was
        // accepted. Outcomes reach the script only through parsedResult callbacks.
        mainScope.launch {
            when (param.method) {
                "#SETDATA" -> {
                    if (gridView == null) {
                        createGridWithArgs(param.element)
                    } else {
                        updateUIByArgs(param.element)
                    }
                }

                "show" -> {
                    if (gridView == null) {
                        // Calling show before any #SETDATA has built a view fails immediately with
                        // code 1003.
                        param.parsedResult?.reportError(
                            1003,
                            "adShow:fail empty view"
                        )
                    } else {
                        gridView?.show({
                            // Success is reported through reportError with a null code and the
                            // "adShow:ok" message.
                            param.parsedResult?.reportError(null, "adShow:ok")
                        }, { sdkCode, code, errMsg ->
                            TapLogger.loge(TAG, "adShow fail: $sdkCode, $errMsg")
                            // The SDK-specific code is only logged. The script receives the other
                            // code together with the message.
                            param.parsedResult?.reportError(code, "adShow:fail $errMsg")
                        })
                    }
                }

                "hide" -> {
                    // This and the other forwarding branches do nothing while gridView is null,
                    // because of the safe call.
                    gridView?.hide()
                }

                "onLoad" -> {
                    gridView?.onLoad {
                        // The single empty message makes handlerCallback send "[]".
                        handlerCallback(param.parsedResult, "")
                    }
                }

                "offLoad" -> {
                    gridView?.offLoad()
                }

                "onError" -> {
                    gridView?.onError { code, errMsg ->
                        val jsErr =
                            ErrorInfo("GridAd:fail " + errMsg, code, -1)
                        val json = try {
                            TapJson.json.toJson(jsErr)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                        // If serialisation fails, the empty-string fallback means the script
                        // receives "[]" with no error details.
                        handlerCallback(param.parsedResult, json ?: "")
                    }
                }

                "offError" -> {
                    gridView?.offError()
                }

                "onResize" -> {
                    if (gridView == null) {
                        // Each call before the view exists replaces the previously cached
                        // listener, so only the last one is attached later.
                        cacheResizeListener = { width, height ->
                            handlerCallback(
                                param.parsedResult,
                                "{width: $width, height: $height}"
                            )
                        }
                    } else {
                        // A resize of 300 by 120 is delivered as "[{width: 300, height: 120}]".
                        // The keys are not quoted.
                        gridView?.onResize { width, height ->
                            handlerCallback(
                                param.parsedResult,
                                "{width: $width, height: $height}"
                            )
                        }
                    }
                }

                "offResize" -> {
                    gridView?.offResize()
                }

                "destroy" -> {
                    gridView?.destroy()
                    // gridView is set back to null, so the next #SETDATA takes the create branch.
                    gridView = null
                    _adUnitId = null
                    _adIntervals = null
                    _style = null
                    _adTheme = null
                    _gridCount = null
                    cacheResizeListener = null
                    // The fields above are reset so the next #SETDATA creates a fresh view.
                }
            }
        }
        return CrossResult.SUCCESS
    }

    // Reads the value under the key when this element is a JSON object; null when missing or not convertible
    private inline fun <reified T> JsonElement.safeCast(key: String): T? =
        if (this is JsonObject) {
            // runCatching turns a missing key or an unconvertible value into null instead of
            // throwing.
            runCatching { JsonConverter.fromJson(this.get(key), T::class.java) }.getOrNull()
        } else {
            null
        }

    private fun createGridWithArgs(data: JsonElement, defaultStyle: BannerStyle? = null) {
        // A missing adUnitId becomes "". It is only logged, and creation still goes ahead with the
        // blank id.
        val adUnitId = data.safeCast<String>("adUnitId") ?: ""
        if (adUnitId.isBlank()) {
            TapLogger.loge(TAG, "createGridWithArgs adUnitId is blank")
        }
        val adIntervals = data.safeCast<Long>("adIntervals")
        _adUnitId = adUnitId
        _adIntervals = adIntervals

        val tempStyle = data.safeCast<BannerStyle>("style")
        // A "style" object in the data takes priority over defaultStyle. defaultStyle is used only
        // when the data has no style.
        var adStyle: BannerStyle? = defaultStyle
        if (tempStyle != null) {
            adStyle = tempStyle
        }
        _style = adStyle
        // Without any style, no view is built and gridView stays null, so a later #SETDATA tries
        // to create it again.
        if (adStyle != null) {
            val gridBanner =
                createGridAdView(
                    adUnitId,
                    adIntervals,
                    adStyle.convertToPixel(),
                )
            cacheResizeListener?.let {
                gridBanner.onResize(it)
            }
            // The cached listener is cleared whether or not one was attached, so it is used at
            // most once.
            cacheResizeListener = null
            gridView = gridBanner
        } else {
            TapLogger.loge(TAG, "createGridWithArgs style is empty")
        }
    }

    private fun handlerCallback(callback: CallbackDispatcher2?, vararg messages: Any?) {
        // For example, the messages "a" and 1 produce "[a, 1]". Strings are not quoted.
        callback?.invokeCallback("[" + messages.joinToString() + "]")
    }

    private fun updateUIByArgs(
        data: JsonElement,
    ) {
        val adUnitId = data.safeCast<String>("adUnitId")
        // A new, non-empty id that differs from the stored one replaces the view. The old style is
        // passed as the fallback, and the rest of this data is read by createGridWithArgs.
        if (adUnitId?.isNotEmpty() == true && adUnitId != this._adUnitId) {
            //需要用新的id，重新创建
            TapLogger.loge(TAG, "updateUIByArgs update adUnitId = $adUnitId")
            val style = _style
            gridView?.destroy()
            gridView = null
            createGridWithArgs(data, style)
            return
        }
        // These three values are only stored. No call here passes them to the view.
        data.safeCast<Long>("adIntervals")
            ?.let {
                _adIntervals = it
            }
        data.safeCast<String>("adTheme")
            ?.let {
                _adTheme = it
            }
        data.safeCast<Long>("gridCount")
            ?.let {
                _gridCount = it
            }
        val style = _style
        data.safeCast<JsonElement>("style")
            ?.let { json ->
                //需要更新布局
                val styleLeft = json.safeCast<Int>("left") ?: style?.left
                val styleTop = json.safeCast<Int>("top") ?: style?.top
                val styleWidth = json.safeCast<Int>("width") ?: style?.width
                val styleHeight = json.safeCast<Int>("height") ?: style?.height
                val newStyle = BannerStyle(
                    left = styleLeft ?: 0,
                    top = styleTop ?: 0,
                    width = styleWidth ?: -1,
                    height = styleHeight ?: -2,
                )
                // The view is updated only when the merged style is not equal to the stored one.
                // With no view yet, only _style changes.
                if (style != newStyle) {
                    _style = newStyle
                    gridView?.updateStyle(newStyle.convertToPixel())
                }
            }
    }

    private fun createGridAdView(
        adUnitId: String,
        adIntervals: Long? = null,
        style: BannerStyle,
    ): IBannerAd {
        // The ad creator is built from the page's activity, the game info taken from its
        // navigation, and the result of dispatching the top-layer event.
        val nativeView = AdProvider.INSTANCE.getICreateBannerAd(
            this.page.activity,
            AdUtilsKt.getGameInfo(page.navigation),
            page.dispatchEvent(LayerType.TOP_LAYER),
        )
        val gridBanner = nativeView.createBannerAd(
            adUnitId, adIntervals, style
        )
        return gridBanner
    }

    companion object {
        const val TAG = "GridAd"
    }
}
