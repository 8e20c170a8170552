package unnamed;

import android.content.Context;

import java.util.logging.Logger;

/**
 * The host's logging context: one logger, and the application context that the first bridge in
 * the process sets (later bridges leave it as it is).
 */
public final class LogConfig {
    public static final Logger LOGGER = Logger.getLogger("nsh-lite");
    public static Context appContext;

    private LogConfig() {
    }
}
