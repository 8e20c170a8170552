/*
 * Gson type token for reading launch params JSON into a string-keyed map.
 */
package sdk.dradabex.embed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class LaunchParamsType extends TypeToken<Map<String, Object>> {
    public LaunchParamsType() {}
}
