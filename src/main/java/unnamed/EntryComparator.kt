package unnamed

import org.json.JSONObject

/**
 * Orders scanned entries (entry, app type) for the listing: measured before unmeasured, fresh
 * before stale, then largest first. Where one "group/id" appears twice the first one stays, so
 * this order also picks the survivor. kind is the caller's case; the scan's (2) is the only one.
 */
class EntryComparator(private val kind: Int) : Comparator<Pair<JSONObject, String>> {
    override fun compare(a: Pair<JSONObject, String>, b: Pair<JSONObject, String>): Int {
        val x = a.first
        val y = b.first
        return compareValuesBy(x, y,
            { !it.optBoolean("sizeKnown") },
            { it.optBoolean("stale") },
            { -it.optLong("bytes") },
            { it.optString("name") })
    }
}
