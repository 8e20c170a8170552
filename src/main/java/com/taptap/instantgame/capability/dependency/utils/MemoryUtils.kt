/*
 * Reads memory sizes in bytes: device-wide available and total RAM from ActivityManager, this
 * process's private dirty memory from Debug; also defines 2 GB and 4 GB byte constants.
 */
package com.taptap.instantgame.capability.dependency.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Debug

/**
 * 获取系统当前的可用内存
 */
fun getAppMemoryUsage(context: Context): Long {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    // availMem is free memory across the whole device, not this app's usage.
    return memoryInfo.availMem
}

/**
 * 获取当前应用的内存使用量
 */
fun getProcessMemoryUsage(): Long {
    // Private dirty size arrives in KB; for example 2048 KB becomes 2,097,152 bytes.
    val memoryInfo = Debug.MemoryInfo()
    Debug.getMemoryInfo(memoryInfo)

    // 返回的是专用脏页的大小，单位是 KB，需要转换为 Byte
    return memoryInfo.totalPrivateDirty * 1024L
}

/**
 * 获取总内存大小
 */
fun getTotalRAM(context: Context): Long {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    return memoryInfo.totalMem
}

const val TWO_GB = 2L * 1024 * 1024 * 1024
const val FOUR_GB = 4L * 1024 * 1024 * 1024

/**
 * 判断一个字符串是否不为 null 或空
 */
fun String?.isNotNullAndNotEmpty(): Boolean {
    return !this.isNullOrEmpty()
}
