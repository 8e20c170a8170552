package unnamed;

import org.json.JSONObject;

/**
 * Reads a template field that must hold text (JsonPayloadOperator applies it to each payload
 * object): the value of the named field, refused when it is blank.
 */
public interface DymoTemplateAdapter {
    Object requireNonBlankText(String name, JSONObject object);
}
