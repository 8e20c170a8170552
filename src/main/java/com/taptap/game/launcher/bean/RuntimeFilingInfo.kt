/*
 * Pairs an ICP filing number with its registered entity name.
 */
package com.taptap.game.launcher.bean

data class RuntimeFilingInfo(val icpNumber: String?, val icpEntityName: String?)
