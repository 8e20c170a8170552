package com.taptap.instantgame.capability.statistics.tapdb

import java.util.UUID

// Supplies a new transition value for synchronizeUser.
private val synchronizeUserTransition: () -> String = {
    UUID.randomUUID().toString()
}
