package com.u3d.webglhost.engine;

import android.os.Bundle;

import com.u3d.webglhost.HostManager;
import com.u3d.webglhost.customCommand.CustomCommand;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Java half of the WebGL engine's stand-in (stubs/native/webglhost). Once a game's script runs,
 * the engine plays the calls the script would make into the host from a plain file named by the
 * setting webglhost.engine.script: one call a line, the HostManager method name, the request id
 * and its arguments (strings), separated by tabs; each goes through HostManager.HostManagerProxy
 * as the engine sends it. A line "customCommandSync", handle, method, JSON arguments is the game's
 * call of a bound object through the app's sync custom command (CustomCommand); its answer is
 * written down, and "$n" in a later line stands for the n-th answer (an object's handle, say). What the host hands the engine for the game (results of those calls,
 * device events, promise answers) is written down here, one line per call, as the game would have
 * received it. The stand-in runs no script and draws nothing.
 */
public final class GameEngineStandIn {
    private static final List<String> received = new ArrayList<>();

    private GameEngineStandIn() {
    }

    /** Called by the native stand-in. */
    public static synchronized void received(String call, String detail) {
        received.add(detail == null ? call : call + " " + detail);
    }

    /** Called by the native stand-in on the game thread once the game's script runs. */
    public static void playCalls() throws IOException {
        String script = System.getProperty("webglhost.engine.script");
        if (script == null || script.isEmpty()) {
            return;
        }
        List<String> answers = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            for (int i = answers.size() - 1; i >= 0; i--) {
                line = line.replace("$" + i, answers.get(i));
            }
            String[] call = line.split("\t");
            if (call[0].equals("customCommandSync")) {
                Bundle bundle = new Bundle();
                bundle.putLong("handle", Long.parseLong(call[1]));
                bundle.putString("method", call[2]);
                bundle.putString("args", call.length > 3 ? call[3] : null);
                String answer = String.valueOf(CustomCommand.invokeSyncCustomCommandListener(call[2], bundle));
                answers.add(answer);
                received("customCommandSync", call[2] + " " + answer);
                continue;
            }
            Object[] args = Arrays.copyOfRange(call, 2, call.length, Object[].class);
            HostManager.HostManagerProxy(call[0], Integer.parseInt(call[1]), args);
        }
    }

    /** What the game has received so far, oldest first. */
    public static synchronized List<String> receivedCalls() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
