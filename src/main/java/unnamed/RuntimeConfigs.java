package unnamed;

import android.content.Context;

import org.json.JSONObject;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * The engine launch settings an sce or game_tool launch would run under. They are invalid when the
 * runtime's extra JSON, which the engine is handed as is, does not parse as a JSON object.
 */
public final class RuntimeConfigs {
    private RuntimeConfigs() {
    }

    public static Object resolve(Context context) {
        EngineLaunchConfig config;
        synchronized (EmbedDradaBexGameLauncher.configLock) {
            config = EmbedDradaBexGameLauncher.rewardConfig;
        }
        if (config == null) {
            return new InvalidRuntimeConfig("missing");
        }
        String extra = config.runtimeExtraJson;
        if (extra != null && !extra.isEmpty()) {
            try {
                new JSONObject(extra);
            } catch (Exception e) {
                return new InvalidRuntimeConfig("runtime_extra_json");
            }
        }
        return config;
    }
}
