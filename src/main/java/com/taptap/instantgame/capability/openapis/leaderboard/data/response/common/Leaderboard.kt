/*
 * Describes a leaderboard with its background image, selected period, available periods and a
 * score.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response.common

import unnamed.ApiMarker

@ApiMarker
data class Leaderboard(
  val availablePeriods: List<Period> = emptyList(),
  val background: Image? = null,
  val id: String = "",
  val name: String = "",
  val period: Period? = null,
  val score: Score? = null
) {
  @ApiMarker
  data class Period(
    val display: String? = null,
    val periodToken: String? = null
  )
}
