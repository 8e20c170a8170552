package unnamed;

/**
 * Launch settings the embed launcher adds to the engine's command line and hands the runtime. A
 * snapshot: it is replaced whole under EmbedDradaBexGameLauncher.configLock, never changed in
 * place, so its fields may be read after the lock is released.
 */
public final class EngineLaunchConfig {
    /** Adds "-intl", and lets a rewarded video without an ad id go to the host's fallback. */
    public final boolean intlEnabled;
    /** Game language for "-lang="; empty leaves the engine's own. */
    public final String language;
    /** JSON pushed to the runtime by nativeSetRuntimeExtraJson. */
    public final String runtimeExtraJson;

    public EngineLaunchConfig() {
        this.intlEnabled = false;
        this.language = "";
        this.runtimeExtraJson = "";
    }

    public EngineLaunchConfig(boolean intlEnabled, String language, String runtimeExtraJson) {
        this.intlEnabled = intlEnabled;
        this.language = language;
        this.runtimeExtraJson = runtimeExtraJson;
    }
}
