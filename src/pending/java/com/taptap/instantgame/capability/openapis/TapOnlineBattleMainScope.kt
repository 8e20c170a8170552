package com.taptap.instantgame.capability.openapis

import unnamed.ScopeFactory
import unnamed.TaskScope

/**
 * 主线程作用域，首次访问时创建
 */
internal val TapOnlineBattleMainScope: TaskScope by lazy {
    // Kotlin's lazy is synchronized by default, so concurrent first access still creates one
    // scope.
    ScopeFactory.createMainScope()
}
