/*
 * Turns a bridge call result into a friend-list callback. onResult reads errno from the first
 * argument object, sends the result to onSuccess when errno is absent or zero and to onError
 * otherwise, and then calls onComplete, which does nothing. onSuccess parses the payload into a
 * RelationFriendList and reports failure -1 with the generic message when parsing yields nothing.
 * onError maps the error code and message to what the wrapped callback receives.
 */
package com.zaldetia.sdkbridge.relation

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.zaldetia.sdkbridge.ICallResult
import com.zaldetia.sdkbridge.ResultObject
import com.zaldetia.sdkbridge.base.ErrorResult
import com.taptap.instantgame.net.log.TapLogger

class RelationFriendListCallbackInner(
  @Transient private var callback: IRelationFriendListCallback?
) : ICallResult {
  private companion object {
    const val TAG = "RelationCallbacks"
  }

  override fun onResult(result: ResultObject) {
    val root = result.argsArray?.firstOrNull() as? JsonObject
    val errno = (root?.get("errno") as? JsonPrimitive)?.asLong
    // A missing errno counts as success: absent or 0 goes to onSuccess, while a value such as 404
    // goes to onError.
    if (errno == null || errno == 0L) {
      onSuccess(result)
    } else {
      onError(result)
    }
    onComplete(result)
  }

  override fun onSuccess(result: ResultObject) {
    // Exceptions thrown while reading the payload become null here, so a malformed payload reaches
    // the callback as failure -1 with the generic message instead of propagating.
    val parsed = runCatching { extractList(result) }.getOrNull()
    if (parsed == null) {
      TapLogger.logw(TAG, "friend list callback invalid payload")
      callback?.onFailure(
        -1L,
        "\u597d\u53cb\u5217\u8868\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"
      )
    } else {
      TapLogger.logd(TAG, "friend list callback success size=${parsed.items.size}")
      callback?.onSuccess(parsed)
    }
  }

  override fun onComplete(result: ResultObject) {}

  override fun onError(result: ResultObject) {
    val errorResult = ErrorResult.obtainResult(result)
    val (code, message) =
      normalizeFriendListError(errorResult.errno, errorResult.errMsg)
    TapLogger.logw(TAG, "friend list callback failure code=$code message=${message.orEmpty()}")
    callback?.onFailure(code, message)
  }

  /**
   * Blank messages count as absent. Codes 400001 and 400 keep a non-blank server message, and 404
   * and 1100017 to 1100020 always get fixed text. Negative codes collapse to -1 with the generic
   * text, so (-7, "x") becomes (-1, generic). Other codes keep their message or fall back to the
   * generic text, so (500, "") becomes (500, generic).
   */
  private fun normalizeFriendListError(errno: Long, errMsg: String?): Pair<Long, String?> {
    val message = errMsg?.takeIf { it.isNotBlank() }
    return when {
      errno == 400001L -> errno to (message ?: "\u8bf7\u5148\u767b\u5f55 TapTap")
      errno == 400L -> errno to (message ?: "\u53c2\u6570\u4e0d\u5408\u6cd5")
      errno == 404L -> errno to "\u6e38\u620f\u4e0d\u5b58\u5728"
      errno == 1100017L -> errno to "\u5f53\u524d\u6e38\u620f\u6682\u4e0d\u652f\u6301 Tap \u597d\u53cb\u5217\u8868"
      errno == 1100018L -> errno to "\u6e38\u620f\u5c1a\u672a\u7533\u8bf7\u4f7f\u7528 Tap \u597d\u53cb\u5217\u8868"
      errno == 1100019L -> errno to "\u9700\u8981\u4f60\u7684\u540c\u610f\u624d\u80fd\u67e5\u770b Tap \u597d\u53cb"
      errno == 1100020L ->
        errno to "\u4f60\u5df2\u62d2\u7edd\u6388\u6743\uff0c\u53ef\u5728\u5c0f\u6e38\u620f\u8bbe\u7f6e\u91cc\u91cd\u65b0\u6253\u5f00"
      errno < 0L ->
        -1L to "\u597d\u53cb\u5217\u8868\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"
      else ->
        errno to (message
          ?: "\u597d\u53cb\u5217\u8868\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
    }
  }

  private fun extractList(result: ResultObject): RelationFriendList? {
    val root = result.argsArray?.firstOrNull() as? JsonObject ?: return null
    val dataJson =
      (root.get("dataJson") as? JsonPrimitive)?.takeIf { it.isString }?.asString
    val dataRoot =
      if (dataJson != null) {
        // An unparsable or non-object dataJson becomes null, which leaves the root fallback below.
        runCatching { JsonParser.parseString(dataJson) }.getOrNull() as? JsonObject
      } else {
        null
      }
    // Prefer the "data" object of the parsed dataJson, else the root if it carries the list itself
    val dataObject =
      dataRoot?.get("data") as? JsonObject
        ?: root.takeIf { it.has("list") }
        ?: return null
    val listArray = dataObject.get("list") as? JsonArray ?: return null
    val items =
      listArray.mapNotNull { item ->
        val friend = item as? JsonObject ?: return@mapNotNull null
        val sdkUserId =
          (friend.get("sdkUserId") as? JsonPrimitive)?.asString?.takeIf { it.isNotBlank() }
            ?: return@mapNotNull null
        RelationFriendListItem(
          sdkUserId = sdkUserId,
          nickname = (friend.get("nickname") as? JsonPrimitive)?.asString,
          avatar = (friend.get("avatar") as? JsonPrimitive)?.asString,
          verified = (friend.get("verified") as? JsonPrimitive)?.asBoolean ?: false
        )
      }
    val nextPageToken = (dataObject.get("nextPageToken") as? JsonPrimitive)?.asString
    // Without a total field, total falls back to the number of kept items rather than the raw list
    // length.
    val total = (dataObject.get("total") as? JsonPrimitive)?.asInt ?: items.size
    return RelationFriendList(items = items, nextPageToken = nextPageToken, total = total)
  }
}
