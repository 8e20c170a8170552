/*
 * Closes the service database and discards any exception the close throws.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal fun TapDBMainProcessService.closeTapDbDatabase() {
    runCatching { database.close() }
}
