/*
 * Reports a review request's outcome: success, or an error code with optional message.
 */
package com.taptap.instantgame.capability.review.bridge

import com.taptap.instantgame.capability.review.data.ReviewErrorCode

interface ReviewCallback {
    fun onSuccess()
    fun onFail(code: ReviewErrorCode, message: String? = null)
}
