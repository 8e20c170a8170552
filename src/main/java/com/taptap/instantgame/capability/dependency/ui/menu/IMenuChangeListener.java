/*
 * Callback that receives updated capsule menu information as a JSON object.
 */
package com.taptap.instantgame.capability.dependency.ui.menu;

import com.google.gson.JsonObject;

public interface IMenuChangeListener {
    void onChange(JsonObject menuInfo);
}
