package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.taptap.instantgame.net.json.TapJson

/**
 * Reads the values of a game's call arguments (Gson elements) as Java values, with the process's
 * one Gson. A missing or JSON-null element reads as null; a value of another shape throws.
 */
object JsonConverter {
    @JvmField
    val gson: Gson = TapJson.json

    @JvmField
    val converter: Gson = gson

    fun <T> fromJson(element: JsonElement?, type: Class<T>): T? = gson.fromJson(element, type)

    fun <T> convert(element: JsonElement?, type: Class<T>): T? = gson.fromJson(element, type)
}
