/*
 * Uploads a binary blob to a collection endpoint as a multipart form POST and reports the outcome
 * through a Boolean callback. upload launches a coroutine on the IO dispatcher. The coroutine
 * reads the target URL and extra form fields from CollectUploadParam, appends the blob as a file
 * part and hands the request to OkHttp's asynchronous enqueue. OkHttp's callbacks then deliver
 * true or false, so the caller's callback runs on OkHttp's thread rather than in the coroutine.
 */
package com.taptap.instantgame.capability.collect

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.AppLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

import java.io.IOException

internal class BinCollectionTask(private val collectUploadParam: CollectUploadParam) {

    /**
     * SupervisorJob keeps a failure in one launched upload from cancelling the other uploads in
     * this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val client = OkHttpClient()

    companion object {
        private const val TAG = "BinCollectionTask"
    }

    fun upload(binData: ByteArray, callback: (Boolean) -> Unit) {
        scope.launch {

            // With no URL configured, the caller gets false at once and no request is built or
            // sent.
            val url = collectUploadParam.url ?: run {
                callback(false)
                return@launch
            }
            AppLog.logger.i(TAG, "upload bin data url $url")

            val multipartRequestBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
            }.apply {
                // A null field key becomes an empty part name and a null value becomes an empty
                // body, so every configured field still yields a part.
                collectUploadParam.fields?.forEach { field ->
                    addPart(
                        MultipartBody.Part.createFormData(
                            name = field.key ?: "",
                            filename = null,
                            body = field.value?.toRequestBody(null) ?: "".toRequestBody(null),
                        ),
                    )
                }
                // The blob is always added after the configured fields, under the name file with
                // file name file and an octet-stream type.
                addFormDataPart(
                    "file",
                    "file",
                    binData.toRequestBody(
                        "application/octet-stream".toMediaTypeOrNull(),
                    ),
                )
            }.build()

            val request = Request.Builder()
                .url(url)
                .post(multipartRequestBody)
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException,
                ) {
                    AppLog.logger.e(TAG, "upload bin data failed", e)
                    callback(false)
                }

                override fun onResponse(
                    call: Call,
                    response: Response,
                ) {
                    // use closes the response once the callback returns. isSuccessful covers only
                    // status codes 200 to 299, so a 404 or 500 reply reports false, just as a
                    // network failure does.
                    response.use {
                        AppLog.logger.i(TAG, "upload bin data success ${it.isSuccessful}")
                        callback(it.isSuccessful)
                    }
                }
            })
        }
    }
}
