/*
 * Produces a new random UUID string on every call and never reuses one.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import java.util.UUID

internal object PersistentInstallUuid : () -> String {
    override fun invoke(): String =
        UUID.randomUUID().toString()
}
