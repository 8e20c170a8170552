/*
 * Singleton whose reportTechnicalLog takes an action name and a lazy parameter supplier and
 * ignores both.
 */
package com.taptap.instantgame.net.log;

import kotlin.jvm.functions.Function0;

public final class TapOpenlogHelper {
    public static final TapOpenlogHelper INSTANCE = new TapOpenlogHelper();

    private TapOpenlogHelper() {
    }

    /**
     * The Function0 is never invoked, so any parameter-building code a caller passes in does not
     * run.
     */
    public final void reportTechnicalLog(String action, Function0 params) {
        // Technical log reporting is a no-op.
    }
}
