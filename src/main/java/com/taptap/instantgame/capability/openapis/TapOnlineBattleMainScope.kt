/*
 * Holds one coroutine scope on the main dispatcher, built lazily on first access.
 */
package com.taptap.instantgame.capability.openapis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * 主线程作用域，首次访问时创建
 */
internal val TapOnlineBattleMainScope: CoroutineScope by lazy {
    MainScope()
}
