/*
 * Stand-in for the script side of the DradaBex (Urho3D) engine, which runs the game's scripts in
 * native code. The C stand-ins in stubs/native (Urho3D, DradaBexRuntime) forward here where Java
 * is plainer. The engine's main plays the calls the game's scripts would make into the host from
 * a plain file named by the setting dradabex.engine.script (one call a line: the method name and
 * its arguments, separated by tabs), ticking nativeUpdate after each line as the engine does each
 * frame. What the host sends back to the engine is kept in order (and appended to the file named
 * by dradabex.engine.log). Preloading fetches nothing: a game whose files are already in place is
 * reported preloaded, any other fails.
 */
package com.dradabex.urho3d;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class EngineStandIn {
    private static final String TAG = "DradaBexEngine";
    private static final List<String> received = new ArrayList<>();
    private static volatile String filesDir;

    private EngineStandIn() {
    }

    /** What the host has sent to the engine so far, one "name detail" entry each. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }

    /** Called by the native stand-ins for each call the engine receives from the host. */
    public static void received(String name, String detail) {
        String entry = detail == null ? name : name + " " + detail;
        synchronized (EngineStandIn.class) {
            received.add(entry);
            EngineStandIn.class.notifyAll();
        }
        String log = System.getProperty("dradabex.engine.log");
        if (log != null && !log.isEmpty()) {
            try (FileWriter writer = new FileWriter(log, true)) {
                writer.write(entry + "\n");
            } catch (IOException e) {
                Log.w(TAG, "engine log: " + e.getMessage());
            }
        }
    }

    /** Waits until an entry starting with prefix has been received; returns it or null. */
    public static synchronized String await(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String entry : received) {
                if (entry.startsWith(prefix)) {
                    return entry;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            EngineStandIn.class.wait(left);
        }
    }

    /** The engine's main, run on the SDL thread with the activity and its arguments. */
    public static int runMain(Object activity, String[] arguments) {
        received("main", String.join(",", arguments));
        String script = System.getProperty("dradabex.engine.script");
        if (script == null || script.isEmpty()) {
            return 0;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "cannot read engine script " + script + ": " + e.getMessage());
            return 1;
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t", -1);
            call(activity, parts[0].trim(), java.util.Arrays.copyOfRange(parts, 1, parts.length));
            call(activity, "nativeUpdate", new String[0]);
        }
        return 0;
    }

    /** Calls the host's method as the engine's JNI call would, converting the text arguments. */
    public static Object call(Object target, String name, String[] args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                try {
                    method.setAccessible(true);
                    return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    Log.e(TAG, "engine call " + name + " failed", cause);
                    received("error", name + ": " + cause);
                    return null;
                }
            }
        }
        Log.w(TAG, "engine call to unknown host method " + name + "/" + args.length);
        return null;
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text.trim());
        if (type == long.class || type == Long.class) return Long.parseLong(text.trim());
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text.trim());
        if (type == float.class || type == Float.class) return Float.parseFloat(text.trim());
        if (type == double.class || type == Double.class) return Double.parseDouble(text.trim());
        return text;
    }

    public static void setFilesDir(String dir) {
        filesDir = dir;
        received("filesDir", dir);
    }

    /**
     * Preload of the game named by the command line's game_url. Returns the preload id (the game
     * id) and reports completion on another thread, as the engine's downloader does.
     */
    public static String preload(final Object service, String commandLine) {
        String gameUrl = null;
        for (String item : commandLine.split(",")) {
            String entry = item.trim();
            if (entry.startsWith("-")) entry = entry.substring(1);
            if (entry.startsWith("game_url=")) gameUrl = entry.substring("game_url=".length());
        }
        if (gameUrl == null || gameUrl.isEmpty()) {
            return "";
        }
        String trimmed = gameUrl.endsWith("/") ? gameUrl.substring(0, gameUrl.length() - 1) : gameUrl;
        final String gameId = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        if (gameId.isEmpty()) {
            return "";
        }
        received("preload", gameId);
        final String dir = filesDir;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File game = dir == null ? null
                        : new File(dir, "update/tapcode-sce.spark.xd.com/src/" + gameId);
                boolean present = game != null && new File(game, "project.json").isFile();
                if (present) {
                    call(service, "onPreloadProgress", new String[] {gameId, "1.0", "cached"});
                    call(service, "onPreloadComplete", new String[] {gameId, "true", ""});
                } else {
                    call(service, "onPreloadComplete", new String[] {gameId, "false", "no resource server"});
                }
            }
        }, "dradabex-preload").start();
        return gameId;
    }
}
