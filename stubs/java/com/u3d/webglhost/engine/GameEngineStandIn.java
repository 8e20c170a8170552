package com.u3d.webglhost.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Java half of the WebGL engine's stand-in (stubs/native/webglhost): what the host hands the
 * engine for the game (results of the game's host calls, device events, promise answers) is
 * written down here, one line per call, as the game would have received it. The stand-in runs no
 * script and draws nothing.
 */
public final class GameEngineStandIn {
    private static final List<String> received = new ArrayList<>();

    private GameEngineStandIn() {
    }

    /** Called by the native stand-in. */
    public static synchronized void received(String call, String detail) {
        received.add(detail == null ? call : call + " " + detail);
    }

    /** What the game has received so far, oldest first. */
    public static synchronized List<String> receivedCalls() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
