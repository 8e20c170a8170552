package com.taptap.instantgame.capability.statistics.tapdb

import java.util.UUID

// Produces a fresh random identifier for a user transition.
internal val InitializeRuntimeUserTransitionLambda: () -> String = {
    UUID.randomUUID().toString()
}
