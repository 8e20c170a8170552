/*
 * Gson type token for reading project.json into a map of string keys and values.
 */
package sdk.dradabex.embed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ProjectJsonType extends TypeToken<Map<String, Object>> {
    public ProjectJsonType() {}
}
