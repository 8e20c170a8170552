/*
 * Holds only a singleton instance behind a private constructor and declares nothing else.
 */
package com.taptap.instantgame.net;

public final class TapInstantGameApi {
    public static final TapInstantGameApi INSTANCE = new TapInstantGameApi();

    private TapInstantGameApi() {
    }
}
