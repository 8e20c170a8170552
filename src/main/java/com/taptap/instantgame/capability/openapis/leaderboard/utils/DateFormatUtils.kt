/*
 * Formats a Date as text, by default as yyMMdd in the default locale and the GMT+8 time zone.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatUtils {

    fun Date.format(
        pattern: String = "yyMMdd",
        locale: Locale = Locale.getDefault(),
        timeZone: TimeZone = TimeZone.getTimeZone("GMT+8")
    ): String {
        // A fresh formatter is built on each call, so no instance is shared across threads.
        val dateFormat = SimpleDateFormat(pattern, locale)
        dateFormat.timeZone = timeZone
        return dateFormat.format(this)
    }
}
