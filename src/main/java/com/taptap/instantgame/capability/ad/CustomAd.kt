/*
 * Bridges script calls for one custom ad to a single ICustomAd view and its cached configuration.
 * onCrossMethod answers "isShow" directly; every other method is launched in a coroutine scope
 * from ThemisSdkUtils.createMainScope, and an empty result is returned straight away. Outcomes go
 * back to the script later through the request's parsedResult callback. "#SETDATA" builds the view
 * on first use and patches it afterwards, while "destroy" tears the view down and clears the cache
 * so the next "#SETDATA" starts over. The _adUnitId, _adIntervals and _style fields hold the last
 * applied configuration, and updates are compared against them.
 */
package com.taptap.instantgame.capability.ad

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.ad.impl.AdProvider
import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle
import com.taptap.instantgame.capability.ad.protocol.custom.ICustomAd
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.JsBoundObject
import unnamed.JsonConverter
import unnamed.JsonValue
import unnamed.LayerType
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import kotlinx.coroutines.launch

class CustomAd : JsBoundObject() {

    companion object {
        const val TAG = "CustomAd"
    }

    private val mainScope = ThemisSdkUtils.createMainScope()
    /**
     * Stays null until a "#SETDATA" with a usable style creates the view, and becomes null again
     * after "destroy"; the null-safe calls below make every other method a no-op while it is null.
     */
    private var customView: ICustomAd? = null
    /**
     * The last applied ad unit id; updateUIByArgs compares incoming ids against it to decide
     * whether to rebuild.
     */
    private var _adUnitId: String? = null
    private var _adIntervals: Long? = null
    private var _style: CustomAdStyle? = null

    /**
     * Joins the arguments with ", " inside brackets, so a single "" becomes "[]" and one JSON
     * string s becomes "[s]". Nothing is sent when the callback is null.
     */
    private fun handlerCallback(callback: CallbackDispatcher2?, vararg args: Any?) {
        callback?.invokeCallback("[" + args.joinToString() + "]")
    }

    /**
     * "isShow" is handled before launching because its answer must be in the returned CrossResult.
     * The other methods finish later, after CrossResults.EMPTY has already been returned.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        TapLogger.logd(TAG, "onCrossMethod  ${param.method}, ${param.element}")
        when (param.method) {
            "isShow" -> return JsonValue(customView?.isShow() ?: false)
        }
        mainScope.launch {
            when (param.method) {
                "#SETDATA" -> {
                    if (customView == null) {
                        //根据配置初始化
                        createCustomAdWithArgs(param.element)
                    } else {
                        //已创建则更新
                        updateUIByArgs(param.element)
                    }
                }
                "show" -> {
                    if (customView == null) {
                        // Calling "show" before any view exists, or after "destroy", fails here
                        // with code 1003.
                        param.parsedResult?.reportError(1003, "adShow:fail empty view")
                        return@launch
                    }
                    customView?.show({
                        // Success also goes through reportError, with a null code and an "ok"
                        // message.
                        param.parsedResult?.reportError(null, "adShow:ok")
                    }, { type, code, message ->
                        TapLogger.loge(TAG, "adShow fail: $type, $message")
                        param.parsedResult?.reportError(code, "adShow:fail $message")
                    })
                }
                "hide" -> {
                    customView?.hide()
                }
                "destroy" -> {
                    customView?.destroy()
                    // Clearing all state makes the next #SETDATA build a fresh view.
                    customView = null
                    _adUnitId = null
                    _adIntervals = null
                    _style = null
                }

                "onLoad" -> {
                    customView?.onLoad({
                        handlerCallback(param.parsedResult, "")
                    })
                }

                "offLoad" -> {
                    customView?.offLoad()
                }

                "onError" -> {
                    customView?.onError({ code, message ->
                        val errorJson = try {
                            // If serializing the ErrorInfo throws, the failure is logged and the
                            // callback still fires with "", which handlerCallback turns into "[]".
                            TapJson.json.toJson(
                                ErrorInfo(
                                    "CustomAd:fail $message",
                                    code,
                                    -1
                                )
                            )
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                        handlerCallback(param.parsedResult, errorJson ?: "")
                    })
                }

                "offError" -> {
                    customView?.offError()
                }

                "onHide" -> {
                    customView?.onHide({
                        handlerCallback(param.parsedResult, "")
                    })
                }

                "offHide" -> {
                    customView?.offHide()
                }

                "onClose" -> {
                    customView?.onClose({
                        handlerCallback(param.parsedResult, "")
                    })
                }

                "offClose" -> {
                    customView?.offClose()
                }

            }
        }
        return CrossResults.EMPTY
    }

    private fun updateUIByArgs(args1: JsonElement) {
        //检测adUnitId是否变更，变更则销毁并重新创建
        val newAdUnitId = if (args1 is JsonObject) {
            // A missing or non-string "adUnitId" parses to null here, which counts as "no change".
            runCatching { JsonConverter.fromJson(args1.get("adUnitId"), String::class.java) }.getOrNull()
        } else {
            null
        }
        // The view is rebuilt only for a non-empty id that differs from the cached one. The
        // current style is passed on as a fallback, so a payload without "style" keeps the
        // previous layout.
        if (newAdUnitId?.isNotEmpty() == true && newAdUnitId != _adUnitId) {
            TapLogger.loge(TAG, "updateUIByArgs update adUnitId = $newAdUnitId")
            val oldStyle = _style
            customView?.destroy()
            customView = null
            createCustomAdWithArgs(args1, oldStyle)
            return
        }

        val newAdIntervals = if (args1 is JsonObject) {
            runCatching { JsonConverter.fromJson(args1.get("adIntervals"), Long::class.javaObjectType) }.getOrNull()
        } else {
            null
        }
        // A new interval only replaces the cached value; the existing view is not told about it.
        if (newAdIntervals != null) {
            _adIntervals = newAdIntervals
        }

        //局部更新
        val old = _style
        val style2 = if (args1 is JsonObject) {
            runCatching { JsonConverter.fromJson(args1.get("style"), JsonElement::class.java) }.getOrNull()
        } else {
            null
        }
        // Each style field takes the new value, then the cached one, then a default of 0, 0, -1 or
        // false. For example, with a cached style of (10, 20, 300, true) and "style" {"top":50},
        // the result is (10, 50, 300, true). With no cached style, the same input gives (0, 50,
        // -1, false).
        if (style2 != null) {
            val styleLeft = (if (style2 is JsonObject) {
                runCatching { JsonConverter.fromJson(style2.get("left"), Int::class.javaObjectType) }.getOrNull()
            } else {
                null
            }) ?: old?.left
            val styleTop = (if (style2 is JsonObject) {
                runCatching { JsonConverter.fromJson(style2.get("top"), Int::class.javaObjectType) }.getOrNull()
            } else {
                null
            }) ?: old?.top
            val styleWidth = (if (style2 is JsonObject) {
                runCatching { JsonConverter.fromJson(style2.get("width"), Int::class.javaObjectType) }.getOrNull()
            } else {
                null
            }) ?: old?.width
            val styleFixed = (if (style2 is JsonObject) {
                runCatching { JsonConverter.fromJson(style2.get("fixed"), Boolean::class.javaObjectType) }.getOrNull()
            } else {
                null
            }) ?: old?.fixed
            val newStyle = CustomAdStyle(
                styleLeft ?: 0,
                styleTop ?: 0,
                styleWidth ?: -1,
                styleFixed ?: false
            )
            // The view is updated only when the merged style is unequal to the cached one by
            // CustomAdStyle's equals. The cache keeps the unconverted style, and only the copy
            // passed to the view goes through convertToPixel.
            if (old != newStyle) {
                _style = newStyle
                customView?.updateStyle(newStyle.convertToPixel())
            }
        }
    }

    /**
     * A blank or missing id is only logged, and creation still goes ahead with "". "style" is
     * parsed whole as a CustomAdStyle and falls back to style0. If both are absent, no view is
     * created, so customView stays null and the next "#SETDATA" tries to create it again.
     */
    private fun createCustomAdWithArgs(args1: JsonElement, style0: CustomAdStyle? = null) {
        val adUnitId = (if (args1 is JsonObject) {
            runCatching { JsonConverter.fromJson(args1.get("adUnitId"), String::class.java) }.getOrNull()
        } else {
            null
        }) ?: ""
        if (adUnitId.isBlank()) {
            TapLogger.loge(TAG, "createCustomAdWithArgs adUnitId is blank")
        }
        val adIntervals = if (args1 is JsonObject) {
            runCatching { JsonConverter.fromJson(args1.get("adIntervals"), Long::class.javaObjectType) }.getOrNull()
        } else {
            null
        }
        _adUnitId = adUnitId
        _adIntervals = adIntervals

        val style1 = if (args1 is JsonObject) {
            runCatching { JsonConverter.fromJson(args1.get("style"), CustomAdStyle::class.java) }.getOrNull()
        } else {
            null
        }
        val realStyle = style1 ?: style0
        _style = realStyle

        if (realStyle != null) {
            customView = createCustomAdView(adUnitId, adIntervals, realStyle.convertToPixel())
        } else {
            TapLogger.loge(TAG, "createCustomAdWithArgs style is empty")
        }
    }

    /**
     * Gets a factory from AdProvider.INSTANCE using the page's activity, the game info from its
     * navigation, and the top-layer value of page.dispatchEvent, then asks that factory for the ad
     * view.
     */
    private fun createCustomAdView(adUnitId: String, adIntervals: Long? = null, adStyle: CustomAdStyle) = AdProvider
            .INSTANCE.getICreateCustomAd(page.activity, AdUtilsKt.getGameInfo(page.navigation), page.dispatchEvent(LayerType.TOP_LAYER))
            .createCustomAd(adUnitId, adIntervals, adStyle)
}
