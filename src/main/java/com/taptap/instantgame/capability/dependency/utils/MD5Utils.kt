package com.taptap.instantgame.capability.dependency.utils

import java.security.MessageDigest

object MD5Utils {

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits (names a user's storage). */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
