/*
 * Registers a broadcast receiver on any Android version, passing an export flag only from API 33
 * (TIRAMISU) up, and returns what registerReceiver returns.
 */
@file:JvmName("RegisterReceiverCompat")

package com.taptap.instantgame.capability.dependency.ext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Android 13 (33) 及以上注册广播时需指定是否导出
 */
@Suppress("DEPRECATION")
@JvmOverloads
fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver?,
    filter: IntentFilter,
    exported: Boolean = false
): Intent? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(
            receiver,
            filter,
            if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        )
    } else {
        // Below API 33 the flag is dropped, so exported has no effect there.
        registerReceiver(receiver, filter)
    }
}
