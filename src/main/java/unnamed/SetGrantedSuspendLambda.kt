/*
 * Records a grant decision for one scope: it first syncs the decision through
 * WxScopePrivacyManager, then persists it while holding the scopeDefaults lock. Holding that lock
 * means concurrent writers to the scope table run one after another.
 */
package unnamed

import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CountDownLatch

/**
 * 设置单个 scope 的授权状态：打印日志、同步状态，然后在锁内写入 scope 数据库。
 * 数据库尚未初始化时先等待初始化完成；数据库不可用时结果为 null。
 */
class SetGrantedSuspendLambda(
    val scopeName: String,
    val isGranted: Boolean,
    val appId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any {
        TapLogger.logi(msg = "setGranted scope = $scopeName, isGranted = $isGranted")
        WxScopePrivacyManager.syncScopeStatus(appId, scopeName, isGranted)
        return WxScopePrivacyManager.scopeDefaults.withLock {
            runCatching {
                // After the wait, initialized is read again below, so a missing latch or an
                // interrupted wait that leaves the database uninitialized ends in the null branch.
                if (!DatabaseHolder.initialized) {
                    val latch: CountDownLatch? = DatabaseHolder.initLatch
                    if (latch != null) {
                        try {
                            latch.await()
                        } catch (e: InterruptedException) {
                            // Restores the interrupt flag that await cleared, then carries on
                            // instead of aborting.
                            Thread.currentThread().interrupt()
                        }
                    }
                }
                val holder = if (DatabaseHolder.initialized) DatabaseHolder.scopeDb else null
                val scopeDao = holder?.invoke()
                if (scopeDao != null) {
                    // 1 表示已授权，2 表示未授权
                    scopeDao.updateGrantStatus(if (isGranted) 1 else 2, scopeName)
                    Unit
                } else {
                    null
                }
            }
        }
    }
}
