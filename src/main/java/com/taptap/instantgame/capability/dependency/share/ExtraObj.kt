package com.taptap.instantgame.capability.dependency.share

/** The scene parameters a templated share card carries back to the game that opens it. */
data class ExtraObj(val sceneParams: String?)
