package com.taptap.instantgame.capability.dependency.share

/** The message form of a templated share: its type, the template (scene) and the extra object. */
data class MessageParams(
    val messageType: String,
    val template: String,
    val extraObj: ExtraObj?,
)
