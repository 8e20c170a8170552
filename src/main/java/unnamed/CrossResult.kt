package unnamed

import com.google.gson.JsonParser

/**
 * What a bridge object's onCrossMethod answers synchronously; its toString is the text that goes
 * back to the JS caller. A call whose real answer comes later through its callback answers one of
 * the empty results.
 */
interface CrossResult {

    companion object {
        /** Handled, nothing to return now. */
        @JvmField val EMPTY: CrossResult = StringResult("")
        @JvmField val Empty: CrossResult = EMPTY
        @JvmField val DEFAULT: CrossResult = EMPTY
        @JvmField val NONE: CrossResult = EMPTY
        @JvmField val Done: CrossResult = EMPTY
        @JvmField val SUCCESS: CrossResult = EMPTY
        @JvmField val Success: CrossResult = EMPTY
        @JvmField val ASYNC: CrossResult = EMPTY

        /** The method or its arguments are not handled here. */
        @JvmField val unhandled: CrossResult = StringResult("unknown")
        @JvmField val Unhandled: CrossResult = unhandled
        @JvmField val UnSupport: CrossResult = unhandled

        /** The arguments could not be read. */
        @JvmField val FAILURE: CrossResult = StringResult("error")

        fun ok(): CrossResult = EMPTY

        fun default(): CrossResult = EMPTY

        /** A JSON text as the result: an object or an array as JSON, null as the empty result. */
        fun success(json: String?): CrossResult = if (json == null) EMPTY else parse(json)

        /** JSON text as a result: an object as a JsonBuilder, an array as a JsonArrayBuilder, else the text. */
        fun parse(json: String): CrossResult {
            val element = try {
                JsonParser.parseString(json)
            } catch (e: RuntimeException) {
                return StringResult(json)
            }
            return when {
                element.isJsonObject -> JsonBuilder(element.asJsonObject)
                element.isJsonArray -> JsonArrayBuilder(element.asJsonArray)
                else -> StringResult(json)
            }
        }
    }
}
