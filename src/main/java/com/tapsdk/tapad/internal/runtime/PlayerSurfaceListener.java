package com.tapsdk.tapad.internal.runtime;

import android.view.Surface;

/**
 * Joins one ad video's player to its container's surface: a ready surface of the current
 * generation becomes the player's output and lets the manager prepare or start; a lost one stops
 * drawing, and a playing video pauses to resume on the next surface.
 */
public final class PlayerSurfaceListener implements SurfaceListener {
    public final int host;
    public final MediaSurface session;
    public final VideoPlayerManager manager;

    public PlayerSurfaceListener(int host, MediaSurface session, VideoPlayerManager manager) {
        this.host = host;
        this.session = session;
        this.manager = manager;
    }

    @Override
    public void onSurfaceReady(Surface surface, int generation) {
        if (session.released || session.terminated || !VideoPlayerManager.isCurrentGeneration(session, generation)) {
            return;
        }
        try {
            session.player.setSurface(surface);
        } catch (Exception e) {
            manager.reportError(host, session, -1, "Failed to attach surface", e);
            return;
        }
        VideoPlayerManager.onSurfaceAvailable(host, session, manager);
    }

    @Override
    public void onSurfaceLost(int generation) {
        if (session.released || session.terminated || !VideoPlayerManager.isCurrentGeneration(session, generation)) {
            return;
        }
        session.active = false;
        try {
            if (session.playing) {
                session.player.pause();
                session.playing = false;
                session.resumeOnFocus = true;
            }
            session.player.setSurface(null);
        } catch (Exception ignored) {
        }
    }
}
