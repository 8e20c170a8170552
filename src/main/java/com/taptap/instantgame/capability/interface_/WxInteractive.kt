/*
 * Bridges the JS showModal call to a native dialog: onCrossMethod dispatches by method name,
 * doShowModal launches on the scope, and openCommonDialog reads the modal options from JSON with
 * defaults, then reports the user's choice back through the handler. Any other method name is
 * ignored, and every call returns CrossResult.DEFAULT straight away, before the dialog has been
 * shown.
 */
package com.taptap.instantgame.capability.interface_

import android.app.Activity
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.lite.R
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils

class WxInteractive : JsBoundObject() {
    private val scope = ThemisSdkUtils.createMainScope()

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        when (param.method) {
            "showModal" -> doShowModal(param.element, param.parsedResult)
        }
        return CrossResult.DEFAULT
    }


    // region showModal

    private fun doShowModal(element: JsonElement?, handler: CallbackDispatcher2?) {
        // Launched asynchronously, so onCrossMethod returns before the dialog opens; a null
        // element means no dialog and no callback at all.
        scope.launch {
            element?.let {
                openCommonDialog(page.activity, it.asJsonObject, handler)
            }
        }
    }

    private fun openCommonDialog(
        activity: Activity,
        jsonObject: JsonObject?,
        handler: CallbackDispatcher2?,
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Each option is parsed on its own; a missing key, wrong type or parse failure yields that
        // option's default, e.g. no showCancel gives true and no confirmText gives the localized
        // confirm string.
        val editable = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("editable"), Boolean::class.javaObjectType) } }
            .getOrElse { null } ?: false
        val title = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("title"), String::class.java) } }
            .getOrElse { null } ?: ""
        val content = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("content"), String::class.java) } }
            .getOrElse { null } ?: ""
        val showCancel = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("showCancel"), Boolean::class.javaObjectType) } }
            .getOrElse { null } ?: true
        val confirmText = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("confirmText"), String::class.java) } }
            .getOrElse { null } ?: page.context.getString(R.string.ig_confirm)
        val cancelText = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("cancelText"), String::class.java) } }
            .getOrElse { null } ?: page.context.getString(R.string.ig_cancel)
        val confirmColor = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("confirmColor"), String::class.java) } }
            .getOrElse { null } ?: ""
        val cancelColor = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("cancelColor"), String::class.java) } }
            .getOrElse { null } ?: ""
        val placeholderText = runCatching { jsonObject?.let { JsonConverter.fromJson(it.get("placeholderText"), String::class.java) } }
            .getOrElse { null } ?: ""
        // Confirm and cancel both report "showModal:ok" through reportError with a null first
        // argument; the booleans tell the page which button was pressed, and the optional local
        // callbacks run afterwards.
        DialogUtils.showCommonDialog(
            activity = activity,
            title = title,
            content = content,
            isEdit = editable,
            placeholderText = placeholderText,
            hasCancel = showCancel,
            confirmText = confirmText,
            confirmColor = confirmColor,
            cancelText = cancelText,
            cancelColor = cancelColor,
            onConfirm = {
                handler?.reportError(null, "showModal:ok", JsonBuilder(0).apply {
                    putBoolean("confirm", true)
                    putBoolean("cancel", false)
                    // An editable modal returns the typed text as content; otherwise content is
                    // sent as JSON null, so the field is still present.
                    if (editable) putString("content", it as String?) else putElement(JsonNull.INSTANCE, "content")
                })
                onConfirm?.invoke()
            },
            cancelAction = {
                handler?.reportError(null, "showModal:ok", JsonBuilder(0).apply {
                    // The cancel result carries no content field, unlike the confirm result.
                    putBoolean("cancel", true)
                    putBoolean("confirm", false)
                })
                onCancel?.invoke()
            }
        )
    }

    // endregion


}
