/*
 * The contract for a tracking event: the params it carries (action, args with nullable values,
 * game info), a coroutine scope, and a submit call.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.event

import kotlinx.coroutines.CoroutineScope
import unnamed.GameInfoParcelable

sealed interface TrackEvent {

    val trackParams: TrackParams

    val coroutineScope: CoroutineScope

    data class TrackParams(
        val action: String = "",
        val args: Map<String, String?> = emptyMap(),
        val gameInfo: GameInfoParcelable
    ) {
        /**
         * The reducer gets a shallow copy, so these params stay unchanged.
         */
        fun reduce(reducer: (TrackParams) -> TrackParams): TrackParams = reducer(copy())
    }

    fun submit()

}
