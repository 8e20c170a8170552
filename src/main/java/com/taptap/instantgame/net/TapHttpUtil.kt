/*
 * Stateless HTTP helpers: secret computes a keyed MAC over a content string and returns it as
 * Base64, and getRandomString builds a random string of lowercase letters and digits of a given
 * length.
 */
package com.taptap.instantgame.net

import android.os.Build

import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Base64

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.random.Random

internal object TapHttpUtil {
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun secret(
        token: String,
        content: String,
        algorithm: String = "HmacSHA256"
    ): String {
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(token.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"))
        val bytes = mac.doFinal(content.toByteArray(StandardCharsets.UTF_8))
        // java.util.Base64 exists only from API 26 (O), so older devices use android.util.Base64;
        // NO_WRAP keeps both outputs on one line.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Base64.getEncoder().encodeToString(bytes)
        } else {
            android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
        }
    }

    /**
     * Each character is drawn independently from the 36 in str, so a length of 4 gives something
     * like k3a9, and a length of zero or less gives an empty string.
     */
    fun getRandomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyz0123456789"
        val sb = StringBuffer()
        for (i in 0 until length) {
            val number: Int = Random.nextInt(str.length)
            sb.append(str[number])
        }
        return sb.toString()
    }
}
