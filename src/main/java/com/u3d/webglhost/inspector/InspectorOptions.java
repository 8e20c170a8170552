/*
 * Holds five inspector settings, each final and fixed once by the constructor.
 */
package com.u3d.webglhost.inspector;

/**
 * How the game's script inspector (Chrome DevTools protocol) is offered.
 */
public class InspectorOptions {
    public final boolean enable;
    public final String host;
    public final int port;
    public final boolean waitForInspect;
    public final boolean enablePageInspection;

    /**
     * Values are stored as given with no checks, so an out-of-range port or a null host passes
     * through unchanged.
     */
    public InspectorOptions(boolean enable, String host, int port, boolean waitForInspect, boolean enablePageInspection) {
        this.enable = enable;
        this.host = host;
        this.port = port;
        this.waitForInspect = waitForInspect;
        this.enablePageInspection = enablePageInspection;
    }
}
