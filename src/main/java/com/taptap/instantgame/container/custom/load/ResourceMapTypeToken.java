/*
 * A Gson type token that carries the generic type HashMap<String, String>.
 */
package com.taptap.instantgame.container.custom.load;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ResourceMapTypeToken extends TypeToken<HashMap<String, String>> {
}
