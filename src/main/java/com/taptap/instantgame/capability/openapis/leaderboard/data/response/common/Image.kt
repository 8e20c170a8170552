/*
 * Describes one image through several URL variants, its dimensions, colour and original-file
 * details; every field is nullable and defaults to null.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response.common

import unnamed.ApiMarker

@ApiMarker
data class Image(
  val color: String? = null,
  val gifUrl: String? = null,
  val height: Int? = null,
  val width: Int? = null,
  val mediumUrl: String? = null,
  val originalFormat: String? = null,
  val originalSize: Int? = null,
  val originalUrl: String? = null,
  val smallUrl: String? = null,
  val url: String? = null
)
