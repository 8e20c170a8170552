package com.tapsdk.tapad.internal.video;

import android.media.MediaPlayer;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps up to three idle MediaPlayers for reuse by the ad videos, so that a new video need not wait
 * for a player to be created. Players handed out are tracked as active until they come back.
 */
public final class MediaPlayerPool {
    private static final int MAX_IDLE = 3;
    private static final MediaPlayerPool INSTANCE = new MediaPlayerPool();

    /** Guards both collections. */
    public final Object lock = new Object();
    public final ArrayDeque<MediaPlayer> idlePlayers = new ArrayDeque<>();
    public final Set<MediaPlayer> activePlayers = Collections.newSetFromMap(new IdentityHashMap<>());

    private MediaPlayerPool() {
    }

    public static MediaPlayerPool getInstance() {
        return INSTANCE;
    }

    /** An idle player marked active, or null when none is idle (the caller then makes its own). */
    public MediaPlayer acquire() {
        synchronized (lock) {
            MediaPlayer player = idlePlayers.poll();
            if (player != null) {
                activePlayers.add(player);
            }
            return player;
        }
    }

    /**
     * Takes a player back: reset to its idle state and kept while fewer than three are idle,
     * released otherwise. A player that cannot be reset is released.
     */
    public void recycle(MediaPlayer player) {
        if (player == null) {
            return;
        }
        synchronized (lock) {
            activePlayers.remove(player);
        }
        try {
            player.reset();
        } catch (Throwable e) {
            destroy(player);
            return;
        }
        boolean kept;
        synchronized (lock) {
            kept = idlePlayers.size() < MAX_IDLE && !idlePlayers.contains(player);
            if (kept) {
                idlePlayers.offer(player);
            }
        }
        if (!kept) {
            destroy(player);
        }
    }

    public void destroy(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            player.release();
        } catch (Throwable ignored) {
            // Already released.
        }
    }

    public PoolStats getStats() {
        synchronized (lock) {
            return new PoolStats(idlePlayers.size(), activePlayers.size());
        }
    }
}
