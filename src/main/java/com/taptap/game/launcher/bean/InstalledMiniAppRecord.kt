/*
 * Plain value holder for one installed mini app: its identity, version, runtime requirement, game
 * type and install directory, plus optional display fields.
 */
package com.taptap.game.launcher.bean

data class InstalledMiniAppRecord(
    val miniAppId: String,
    val tapAppId: String,
    val versionId: Int,
    val versionName: String,
    val minRuntimeVersion: String,
    val gameType: String,
    /** Install directory. */
    val dir: String,
    /** Optional display metadata; empty when unknown. */
    val name: String = "",
    val iconUrl: String = "",
    val sceEngineType: String? = null,
)
