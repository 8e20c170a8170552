/*
 * Creates a PasteDetector for this EditText, starts its monitoring at once and returns it, so
 * callers get an already running detector.
 */
package com.taptap.instantgame.capability.review.ui.widget

import android.widget.EditText

/**
 * EditText 扩展函数，快速设置粘贴检测
 */
fun EditText.setupPasteDetection(
    onPasteDetected: () -> Unit,
    onTextCleared: ((() -> Unit)?) = null
): PasteDetector {
    val detector = PasteDetector(this, onPasteDetected, onTextCleared)
    detector.startMonitoring()
    return detector
}
