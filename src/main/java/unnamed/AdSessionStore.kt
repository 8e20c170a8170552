package unnamed

import org.json.JSONException
import org.json.JSONObject

/**
 * The host side of the ad-session calls (GameHostBridge.handleHostCall, "gameAds*"): the
 * execution token the core last made current and the last binding handed to a container.
 * Callers lock on this object so the core's state checks and these updates do not interleave.
 */
object AdSessionStore {

    @Volatile
    var currentToken: String? = null

    @Volatile
    var lastBinding: AdSessionBinding? = null

    /**
     * Reads the six strings LiteAdsCore.sessionBind fills: token, execution token, the execution's
     * birth session, game id, session id and the placement config as JSON. Null when a required
     * field is missing or the placement does not parse, which the caller answers as stale.
     */
    fun parseBinding(generation: Int, fields: Array<String?>): AdSessionBinding? {
        if (fields.size < 6) return null
        val token = fields[0]?.takeIf { it.isNotEmpty() } ?: return null
        val executionToken = fields[1]?.takeIf { it.isNotEmpty() } ?: return null
        val birthSession = fields[2] ?: ""
        val gameId = fields[3]?.takeIf { it.isNotEmpty() } ?: return null
        val sessionId = fields[4]?.takeIf { it.isNotEmpty() } ?: return null
        val placementJson = fields[5]?.takeIf { it.isNotEmpty() } ?: return null
        val placement =
            try {
                parsePlacement(JSONObject(placementJson))
            } catch (e: JSONException) {
                return null
            }
        val binding = AdSessionBinding(
            token,
            executionToken,
            birthSession,
            gameId,
            sessionId,
            generation,
            placement.identitySession ?: sessionId,
            placement.config,
        )
        lastBinding = binding
        return binding
    }

    private class ParsedPlacement(val config: AdPlacementConfig, val identitySession: String?)

    private fun parsePlacement(json: JSONObject): ParsedPlacement {
        // A space pair counts only when both orientations are present.
        val spaces =
            if (json.has("landscape") && json.has("portrait")) {
                AdSpaces(json.getLong("landscape"), json.getLong("portrait"))
            } else {
                null
            }
        val config = AdPlacementConfig(
            json.getBoolean("enabled"),
            json.optLong("minaId", 0L),
            spaces,
            if (json.has("defaultSpaceId")) json.getLong("defaultSpaceId") else null,
            json.optString("runtimeOrientation").takeIf { it.isNotEmpty() },
            json.optString("engineType").takeIf { it.isNotEmpty() },
            json.optBoolean("explicitPlacements", false),
            if (json.has("denialCode")) json.getInt("denialCode") else null,
        )
        return ParsedPlacement(config, json.optString("identitySession").takeIf { it.isNotEmpty() })
    }
}

/** One container's ad session as the core bound it. */
class AdSessionBinding(
    val token: String,
    val executionToken: String,
    val executionBirthSession: String,
    val gameId: String,
    val sessionId: String,
    val pageGeneration: Int,
    val identitySession: String,
    val placement: AdPlacementConfig,
)

/** The ad placements the launch gave the game. */
class AdPlacementConfig(
    val enabled: Boolean,
    val minaId: Long,
    val spaces: AdSpaces?,
    val defaultSpaceId: Long?,
    val runtimeOrientation: String?,
    val engineType: String?,
    val explicitPlacements: Boolean,
    val denialCode: Int?,
)

/** The ad space ids for each screen orientation. */
class AdSpaces(val landscape: Long, val portrait: Long)

/** What a bind call answers: the binding, a stale request, or no session bound. */
sealed class AdBindResult {
    class Match(
        val binding: AdSessionBinding,
        val exact: Boolean,
        val invalidatedToken: String?,
    ) : AdBindResult()

    object Stale : AdBindResult()

    object Unbound : AdBindResult()
}

/**
 * Tokens the core has replaced or revoked, newest last; the oldest are dropped past a bound so
 * the set does not grow with every bind.
 */
object AdTokenCache {

    private const val MAX = 64

    private val invalidated = LinkedHashSet<String>()

    @JvmStatic
    fun invalidate(token: String) {
        synchronized(invalidated) {
            invalidated.remove(token)
            invalidated.add(token)
            if (invalidated.size > MAX) {
                invalidated.remove(invalidated.first())
            }
        }
    }
}
