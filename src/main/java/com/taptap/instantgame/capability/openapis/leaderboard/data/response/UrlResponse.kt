/*
 * Wraps an optional link whose browser, uri and webview strings may each be absent.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response

import unnamed.ApiMarker

@ApiMarker
data class UrlResponse(val url: Url? = null) {
  @ApiMarker
  data class Url(
    val browser: String? = null,
    val uri: String? = null,
    val webview: String? = null
  )
}
