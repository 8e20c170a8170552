package unnamed;

import android.content.Context;
import android.util.Log;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * The launcher session's hold on the embedded dradabex engine: a preload sets the engine up with a
 * game's launch params before its container opens; pause and resume follow the host page; release
 * and shutdown let the engine go (shutdown for good on a privacy withdrawal).
 */
public final class EngineBridge {
    private static final Object lock = new Object();
    private static String preloadedParams;
    private static boolean paused;
    private static boolean shutDown;

    private EngineBridge() {
    }

    public static void preload(Context context, String launchParams) {
        synchronized (lock) {
            if (shutDown || launchParams.equals(preloadedParams)) {
                return;
            }
            preloadedParams = launchParams;
        }
        EmbedDradaBexGameLauncher.setupEngine(launchParams);
        Log.i("NshGame", "engine_preloaded");
    }

    public static void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public static void resume() {
        synchronized (lock) {
            paused = false;
        }
    }

    public static boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    public static void release() {
        synchronized (lock) {
            preloadedParams = null;
            paused = false;
        }
    }

    public static void shutdown() {
        synchronized (lock) {
            shutDown = true;
            preloadedParams = null;
            paused = false;
        }
    }
}
