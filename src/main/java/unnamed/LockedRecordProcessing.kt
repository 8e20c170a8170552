/*
 * Callers that share one mutex run processRecord one at a time, and withLock releases the lock
 * even if processing throws.
 */
package unnamed

import com.taptap.game.launcher.bean.InstalledMiniAppRecord
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 在互斥锁保护下处理已安装的小游戏记录，处理结束后释放锁
 */
internal suspend fun processRecordLocked(
    mutex: Mutex,
    processor: InstalledMiniAppProcessor,
    appId: String,
    record: InstalledMiniAppRecord,
    options: RecordOptions
): RecordResult = mutex.withLock {
    processor.processRecord(appId, record, options)
}
