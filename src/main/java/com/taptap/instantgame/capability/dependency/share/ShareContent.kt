package com.taptap.instantgame.capability.dependency.share

import com.google.gson.Gson

/**
 * What one share sends: the tracked link that is shared, the original link it was made from, the
 * card's title, slogan and image, and for templated shares the message parameters.
 */
data class ShareContent(
    val trackedShareLink: String,
    val shareCardTitle: String,
    val shareCardSlogan: String,
    val shareCardImg: String,
    val messageParams: MessageParams?,
    val originalShareLink: String,
) {
    val title: String get() = shareCardTitle

    val description: String get() = shareCardSlogan

    /** The JSON form handed to the host when the content is sent to friends. */
    fun toSharingString(): String = Gson().toJson(this)
}
