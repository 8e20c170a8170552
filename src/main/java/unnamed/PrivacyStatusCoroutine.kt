/*
 * Reads a user's privacy and scope records from the runtime databases, and each kind of read is
 * serialized by its own mutex. Before reading, a caller blocks on the init latch if the databases
 * are not yet initialized and a latch exists. If there is no latch, or the databases are still
 * uninitialized afterwards, the lookup yields null. Any thrown exception also becomes null.
 */
package unnamed

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.sync.withLock

suspend fun privacyInfoCoroutine(userId: String): PrivacyDbInfo? = PrivacyDispatcher.mutex.withLock {
    runCatching {
        // Wait until the runtime databases have been opened
        if (!DatabaseHolder.initialized) {
            // With a null latch there is nothing to wait on, so the read yields null unless
            // initialization finished in the meantime.
            val latch = DatabaseHolder.initLatch
            if (latch != null) {
                try {
                    latch.await()
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag and carries on, so the result is null if
                    // initialization is still incomplete.
                    Thread.currentThread().interrupt()
                }
            }
        }
        val holder = if (DatabaseHolder.initialized) DatabaseHolder.privacyDb else null
        val dao = holder?.invoke()
        dao?.privacyInfo(userId)
    }.getOrNull()
}

suspend fun privacyEnabledCoroutine(userId: String): Boolean {
    val info = privacyInfoCoroutine(userId)
    // A null record counts as false, and either status field equal to 1 makes the result true.
    return info?.wxPrivacyStatus == 1 || info?.userStatus == 1
}

suspend fun scopeInfoCoroutine(userId: String): ScopeDbInfo? = WxScopePrivacyManager.scopeDefaults.withLock {
    runCatching {
        // Wait until the runtime databases have been opened
        if (!DatabaseHolder.initialized) {
            val latch = DatabaseHolder.initLatch
            if (latch != null) {
                try {
                    latch.await()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }
        }
        val holder = if (DatabaseHolder.initialized) DatabaseHolder.scopeDb else null
        val dao = holder?.invoke()
        dao?.scopeInfo(userId)
    }.getOrNull()
}

/** The player's kept answer for the game's scope, asking nothing (WxLocation's check). */
fun checkScopeAuthorization(context: Context, gameInfo: GameInfoWrapperV2, scope: String): CommonErrorNum =
    HostBridge.checkPermission(context, gameInfo, null, scope)
