package com.taptap.instantgame.capability.statistics.tapdb

import unnamed.StringFactory

// Supplies a new transition value for synchronizeUser.
private val synchronizeUserTransition: () -> String = {
    StringFactory.create("toString(...)")
}
