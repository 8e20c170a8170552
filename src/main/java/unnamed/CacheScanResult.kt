package unnamed

import org.json.JSONObject

/**
 * What GameCacheManager.scanGroups found: the listed entries, each entry's app type by
 * "group/id", the groups with unmeasured entries, and whether the installed apps could not be
 * read at all.
 */
class CacheScanResult(
    val items: List<JSONObject>,
    val types: Map<String, String>,
    val unmeasuredGroups: List<String>,
    val failed: Boolean,
)
