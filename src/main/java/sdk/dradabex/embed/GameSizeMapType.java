/*
 * Gson type token for a map of string keys to Double values.
 */
package sdk.dradabex.embed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class GameSizeMapType extends TypeToken<Map<String, Double>> {}
