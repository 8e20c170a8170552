package com.taptap.instantgame.capability.statistics.tapdb

// Steps one level down a throwable's cause chain.
internal val IsDatabaseCorruptionLambda: (Throwable) -> Throwable? = {
    it.cause
}
