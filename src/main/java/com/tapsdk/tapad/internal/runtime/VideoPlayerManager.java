/*
 * Runs a set of MediaPlayer instances, each keyed by an integer id in the players SparseArray and
 * tracked by a MediaSurface record of flags, tasks, player and view. A surface moves from
 * setDataSourceAndPrepare (prepareAsync under a 30 s timeout) to onPrepared, which marks it ready
 * and starts it if a start was requested and its view is active. startPlayback asks for audio
 * focus and starts a progress thread that posts position to the main thread every 250 ms. Errors
 * and timeouts retry up to three times before reportError ends the surface for good. The main
 * thread and the progress threads share the MediaSurface flags; per-id public calls lock on
 * players, and one audioFocusHeld flag covers all players.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.internal.video.MediaPlayerPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AudioFocusListener;
import unnamed.CodeUtils;
import unnamed.VideoViewDestroyTask;
import unnamed.DispatchRunnable5;
import unnamed.DispatchRunnable7;
import unnamed.GameTaskRunnable;
import unnamed.MediaCompletionListener;
import unnamed.MediaErrorListener;
import unnamed.MediaInfoListener;
import unnamed.MediaPreparedListener;
import unnamed.MediaVideoSizeListener;
import unnamed.NamedThreadFactory;
import unnamed.ProgressErrorRunnable;
import unnamed.VideoPlayerTask;

/**
 * Player callbacks, view attach events and audio focus changes all arrive here as calls on the
 * same MediaSurface records that the public per-id methods look up.
 */
public final class VideoPlayerManager {
    public final Context context;
    public final AudioManager audioManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps id to MediaSurface. Each public per-id method and each all-player loop synchronizes on
     * this map before reading it.
     */
    public final SparseArray players = new SparseArray();
    public final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * One focus flag shared by all players. It is set only when a request returns
     * AUDIOFOCUS_REQUEST_GRANTED (1) or on a gain event, and cleared on permanent loss or when
     * focus is abandoned.
     */
    public boolean audioFocusHeld = false;
    public ErrorListener errorListener;
    public PreparedListener preparedListener;
    public CompletionListener completionListener;
    public ProgressListener progressListener;
    public VideoSizeListener videoSizeListener;
    public FirstFrameListener firstFrameListener;
    public PrepareTimeoutListener prepareTimeoutListener;
    /**
     * Static single-thread executor, so player releases from every manager run one after another
     * off the caller's thread.
     */
    public static final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(10));
    /**
     * The same listener instance is passed to both requestAudioFocus and abandonAudioFocus, which
     * is how AudioManager matches an abandon to its request.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener;

    public VideoPlayerManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusListener = new AudioFocusListener(this, 1);
        // Posts a one-shot task to the main looper one second after construction.
        this.mainHandler.postDelayed(new GameTaskRunnable(11), 1000L);
    }

    /**
     * Runs when a surface becomes usable. It cancels any pending reattach, resets the attempt
     * counter and marks the surface active. It then either begins preparing or starts or resumes a
     * player that is already ready.
     */
    public static void onSurfaceAvailable(int id, MediaSurface info, VideoPlayerManager manager) {
        if (info.terminated) {
            return;
        }
        if (info.reattachTask != null) {
            manager.mainHandler.removeCallbacks(info.reattachTask);
            info.reattachTask = null;
        }
        info.reattachCount = 0;
        info.active = true;
        // preparing is set by setDataSourceAndPrepare and cleared only by retryPlayback. This
        // branch therefore runs on first attach, or after a reset whose prepare was put off
        // because the surface was inactive.
        if (!info.preparing && info.dataSource != null) {
            manager.setDataSourceAndPrepare(info, id);
            return;
        }
        // resumeOnFocus comes from onViewAttachChanged pausing a playing view. It resumes in place
        // without asking for audio focus. A plain pendingStart goes through startPlayback, which
        // may request focus.
        if (info.ready && (info.pendingStart || info.resumeOnFocus)) {
            boolean resumeAfterAttach = info.resumeOnFocus;
            info.pendingStart = false;
            info.resumeOnFocus = false;
            if (resumeAfterAttach) {
                if (info.released || info.terminated) {
                    return;
                }
                if (!info.active) {
                    info.resumeOnFocus = true;
                    return;
                }
                try {
                    int position = info.player.getCurrentPosition();
                    info.player.seekTo(position);
                    info.player.start();
                    info.playing = true;
                    manager.startProgressThread(info, id);
                }
                catch (Exception e) {
                    manager.reportError(id, info, -1, "Failed to resume playback", e);
                }
            } else {
                manager.startPlayback(info, id);
            }
        }
    }

    /**
     * With looping set, it restarts from 0 and leaves the progress thread running. Otherwise it
     * ends progress reporting and notifies the completion listener once.
     */
    public final void onCompletion(MediaSurface info, int id, MediaPlayer mp) {
        if (info.released || info.terminated) {
            return;
        }
        if (info.looping) {
            try {
                mp.seekTo(0);
                mp.start();
            }
            catch (Exception e) {
                this.reportError(id, info, -1, "Failed to restart looping playback", e);
            }
            return;
        }
        info.playing = false;
        // progressThread is cleared before the interrupt. The loop's identity check then fails
        // even if the thread wakes before the interrupt lands.
        info.progressStopped = true;
        Thread progressThread = info.progressThread;
        info.progressThread = null;
        if (progressThread != null) {
            progressThread.interrupt();
        }
        if (this.completionListener != null) {
            this.completionListener.onCompletion(id);
        }
    }

    public final void onVideoSizeChanged(MediaSurface info, int id, MediaPlayer mp, int width, int height) {
        if (!info.released && !info.terminated) {
            this.applyVideoSize(id, info, width, height);
        }
    }

    /**
     * The cases are the AudioManager focus constants. Transient loss with ducking (-3) drops every
     * player to 20% of its own volume. Transient loss (-2) pauses but keeps the focus flag.
     * Permanent loss (-1) pauses and abandons focus. Gain (1) restores volume and restarts players
     * that the pauses marked. Other values are ignored.
     */
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case -3: {
                this.setAllVolume(0.2f);
                break;
            }
            case -2: {
                this.pauseAllPlayers(false);
                break;
            }
            case -1: {
                this.pauseAllPlayers(true);
                this.audioFocusHeld = false;
                break;
            }
            case 1: {
                this.audioFocusHeld = true;
                this.setAllVolume(1.0f);
                this.resumePendingPlayers();
                break;
            }
        }
    }

    /**
     * An explicit pause clears all three resume flags, so neither a later focus gain nor
     * onAppResumed restarts this player. A throw from isPlaying counts as not playing, so the
     * surface's own playing flag decides alone.
     */
    public final void pause(int id) {
        Thread progressThread;
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || info.released) {
                return;
            }
            info.pendingStart = false;
            info.resumeOnFocus = false;
            info.resumeRequested = false;
            boolean playing = false;
            try {
                playing = info.player.isPlaying();
            }
            catch (Exception e) {}
            if (!info.playing && !playing) {
                return;
            }
            // Errors from pause() are swallowed. The finally block always ends progress reporting,
            // so the flags show paused either way.
            try {
                info.player.pause();
            }
            catch (Exception e) {}
            finally {
                info.playing = false;
                info.progressStopped = true;
                progressThread = info.progressThread;
                info.progressThread = null;
                if (progressThread != null) {
                    progressThread.interrupt();
                }
            }
        }
    }

    /**
     * Any exception here goes straight to reportError, which ends the surface without the retry
     * path that onError uses.
     */
    public final void setDataSourceAndPrepare(MediaSurface info, int id) {
        if (info.released || info.terminated) {
            return;
        }
        try {
            String path = info.dataSource;
            // Tries to resolve the source to a local file through AssetFiles. On IOException the
            // raw dataSource string is passed to the player unchanged.
            try {
                path = AssetFiles.resolveLocalFile(path).getAbsolutePath();
            }
            catch (IOException ex) {
                path = info.dataSource;
            }
            info.player.setDataSource(path);
            info.preparing = true;
            // The timeout is posted before prepareAsync, so it is in place before any prepared or
            // error callback can arrive. onPrepared, onError, reportError and release each remove
            // it.
            info.prepareTimeout = new VideoPlayerTask(this, id, info, 1);
            this.mainHandler.postDelayed(info.prepareTimeout, 30000L);
            info.player.prepareAsync();
        }
        catch (Exception e) {
            this.reportError(id, info, -1, "Failed to set data source", e);
        }
    }

    /**
     * Resetting reattachCount gives each new play or resume request a fresh budget of three
     * rebuild attempts in tryReattach.
     */
    public final void tryAttachView(MediaSurface info, int id) {
        if (info.released || info.terminated || info.offscreen) {
            return;
        }
        if (info.view == null) {
            return;
        }
        info.reattachCount = 0;
        this.scheduleReattach(info, id, info.view.getGeneration());
    }

    /**
     * reset() puts the player back to idle, so every prepare-related flag is cleared with it.
     * pendingStart is saved and restored so that onPrepared starts playback once the new prepare
     * finishes. If the surface is inactive, the prepare waits for onSurfaceAvailable.
     */
    public final void retryPlayback(MediaSurface info, int id) {
        if (info.released || info.terminated) {
            return;
        }
        try {
            boolean wasPending = info.pendingStart;
            info.player.reset();
            info.preparing = false;
            info.ready = false;
            VideoPlayerManager.resetFirstFrame(info);
            info.errored = false;
            info.pendingStart = wasPending;
            if (info.active) {
                this.setDataSourceAndPrepare(info, id);
            }
        }
        catch (Exception e) {
            info.errored = false;
            this.reportError(id, info, -1, "Failed to retry playback", e);
        }
    }

    /**
     * Registers five MediaPlayer callbacks on this surface's player, each built with the same id,
     * surface and manager.
     */
    public final void bindListeners(MediaSurface info, int id) {
        info.player.setOnPreparedListener(new MediaPreparedListener(id, info, this));
        info.player.setOnCompletionListener(new MediaCompletionListener(id, info, this));
        info.player.setOnErrorListener(new MediaErrorListener(id, info, this));
        info.player.setOnInfoListener(new MediaInfoListener(id, info, this));
        info.player.setOnVideoSizeChangedListener(new MediaVideoSizeListener(id, info, this));
    }

    /**
     * On an inactive surface the start is only recorded in pendingStart. Focus is requested only
     * for a nonzero volume, so muted players start without it. The request uses STREAM_MUSIC (3)
     * with AUDIOFOCUS_GAIN_TRANSIENT (2), and playback starts even if the request is denied.
     */
    public final void startPlayback(MediaSurface info, int id) {
        if (info.released || info.terminated) {
            return;
        }
        if (!info.active) {
            info.pendingStart = true;
            return;
        }
        if (info.volume > 0.0f && !this.audioFocusHeld) {
            this.audioFocusHeld = this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 2) == 1;
        }
        try {
            info.player.start();
            info.playing = true;
            this.startProgressThread(info, id);
        }
        catch (Exception e) {
            this.reportError(id, info, -1, "Failed to start playback", e);
        }
    }

    /**
     * Ends any earlier progress thread first, so each surface has at most one live loop.
     * progressStopped goes true and is then set back to false only for the new thread.
     */
    public final void startProgressThread(MediaSurface info, int id) {
        info.progressStopped = true;
        Thread previous = info.progressThread;
        info.progressThread = null;
        if (previous != null) {
            previous.interrupt();
        }
        if (info.released || info.terminated) {
            return;
        }
        info.progressStopped = false;
        info.progressThread = new Thread(new VideoPlayerTask(this, id, info, 0));
        info.progressThread.start();
    }

    /**
     * prepareRetries is shared with onError and reset to 0 by onRenderStart. For example, two
     * errors and then a timeout leave it at 2, which allows one more retry. The next failure is
     * terminal. Unlike onError, a timeout retries at once, with no delay.
     */
    public final void checkPrepareTimeout(MediaSurface info, int id) {
        if (info.ready || info.released || info.terminated) {
            return;
        }
        boolean canRetry = info.prepareRetries < 3;
        if (canRetry) {
            if (this.prepareTimeoutListener != null) {
                this.prepareTimeoutListener.onRetry(id, -1, "Prepare timeout");
            }
            ++info.prepareRetries;
            this.retryPlayback(info, id);
        } else {
            this.reportError(id, info, -1, "Prepare timeout", null);
        }
    }

    /**
     * Cancels any scheduled retry and clears every start intent. Exceptions from stop or the reset
     * are swallowed. The finally block still ends progress reporting.
     */
    public final void stop(int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || info.released) {
                return;
            }
            try {
                if (info.retryTask != null) {
                    this.mainHandler.removeCallbacks(info.retryTask);
                    info.retryTask = null;
                }
                info.errored = false;
                info.pendingStart = false;
                info.resumeOnFocus = false;
                info.resumeRequested = false;
                info.player.stop();
                // A stopped player must be prepared again before it can start.
                this.retryPlayback(info, id);
            }
            catch (Exception e) {}
            finally {
                info.playing = false;
                info.progressStopped = true;
                Thread progressThread = info.progressThread;
                info.progressThread = null;
                if (progressThread != null) {
                    progressThread.interrupt();
                }
            }
        }
    }

    /**
     * retryTask is cleared first, so onError, stop, reportError and release do not try to remove a
     * task that has already run.
     */
    public final void runRetry(MediaSurface info, int id) {
        info.retryTask = null;
        if (!info.released && !info.terminated) {
            this.retryPlayback(info, id);
        }
    }

    /**
     * Returns 0 for an unknown or released id. Otherwise it returns the width last stored by
     * applyVideoSize.
     */
    public final float getVideoWidth(int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || info.released) {
                return 0.0f;
            }
            return info.videoWidth;
        }
    }

    /**
     * Already playing: nothing happens. Ready and active: starts now. Ready but inactive: marks
     * pendingStart and schedules a view reattach, so onSurfaceAvailable starts it. Not ready:
     * marks pendingStart so onPrepared starts it, and also schedules a reattach if the view is
     * inactive.
     */
    public final void play(int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || info.released || info.terminated) {
                return;
            }
            if (info.ready && info.active && !info.playing) {
                this.startPlayback(info, id);
            } else if (info.ready && !info.active) {
                info.pendingStart = true;
                this.tryAttachView(info, id);
            } else if (!info.ready) {
                info.pendingStart = true;
                if (!info.active) {
                    this.tryAttachView(info, id);
                }
            }
        }
    }

    /**
     * Only players that pauseAllPlayers marked with resumeRequested restart. A player paused by
     * pause() stays paused.
     */
    public final void onAppResumed() {
        this.resumePendingPlayers();
    }

    /**
     * what == 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START. Returning true reports the event
     * as handled.
     */
    public final boolean onInfo(MediaSurface info, int id, MediaPlayer mp, int what, int extra) {
        if (!info.released && !info.terminated && what == 3) {
            this.onRenderStart(info, id);
            return true;
        }
        return false;
    }

    /**
     * A task scheduled for an older view generation becomes a no-op once the view is rebuilt or
     * the surface is released.
     */
    public static boolean isCurrentGeneration(MediaSurface info, int generation) {
        return info != null && !info.released && info.view != null && info.view.getGeneration() == generation;
    }

    /**
     * Surfaces are copied and the map cleared under the lock. Each is released after the lock is
     * dropped, so release's own lock on the surface and the view teardown run without holding
     * players. Afterward, every id lookup returns null.
     */
    public final void releaseAll() {
        final ArrayList<MediaSurface> snapshot = new ArrayList<MediaSurface>();
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            for (int index = 0; index < this.players.size(); ++index) {
                MediaSurface info = (MediaSurface)this.players.valueAt(index);
                if (info == null) continue;
                snapshot.add(info);
            }
            this.players.clear();
        }
        for (MediaSurface info : snapshot) {
            this.release(info);
        }
        if (this.audioFocusHeld) {
            this.audioManager.abandonAudioFocus(this.audioFocusListener);
            this.audioFocusHeld = false;
        }
        MediaPlayerPool.getInstance().getStats().toString();
    }

    /**
     * Only surfaces with something to play are rescheduled, and only while their view is the
     * current generation and can display. An earlier pending attempt is cancelled before a new one
     * is posted 120 ms later, so quick repeated calls leave one task. It is kept in reattachTask
     * so others can cancel it.
     */
    public final void scheduleReattach(MediaSurface info, int id, int generation) {
        if (info.offscreen || info.released || info.terminated) {
            return;
        }
        if (!(info.preparing || info.ready || info.pendingStart || info.resumeOnFocus)) {
            return;
        }
        if (!VideoPlayerManager.isCurrentGeneration(info, generation)) {
            return;
        }
        if (!info.view.canDisplay()) {
            return;
        }
        if (info.reattachTask != null) {
            this.mainHandler.removeCallbacks(info.reattachTask);
            info.reattachTask = null;
        }
        info.reattachTask = new DispatchRunnable7(this, info, id, generation, 3);
        this.mainHandler.postDelayed(info.reattachTask, 120L);
    }

    /**
     * The attached view changed. If the surface was neither active nor playing, only a reattach is
     * scheduled. Otherwise the surface becomes inactive, and a playing player is paused with
     * resumeOnFocus set, so onSurfaceAvailable resumes it from the same position.
     */
    public static void onViewAttachChanged(VideoPlayerManager manager, int id, MediaSurface info, int generation) {
        VideoPlayerManager.resetFirstFrame(info);
        if (!info.active && !info.playing) {
            manager.scheduleReattach(info, id, generation);
            return;
        }
        info.active = false;
        if (info.playing) {
            try {
                info.player.pause();
            }
            catch (Exception e) {}
            info.resumeOnFocus = true;
            info.playing = false;
            info.progressStopped = true;
            Thread progressThread = info.progressThread;
            info.progressThread = null;
            if (progressThread != null) {
                progressThread.interrupt();
            }
        }
        manager.scheduleReattach(info, id, generation);
    }

    /**
     * Terminal failure. Calls from other threads are re-posted to the main thread, so the state
     * change and the listener run there. A null, released or already terminated surface is
     * ignored, so the listener fires at most once per surface. Afterward, prepare, retry, play and
     * reattach all refuse the surface; only release still acts on it.
     */
    public final void reportError(int id, MediaSurface info, int what, String message, Throwable throwable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(() -> this.reportError(id, info, what, message, throwable));
            return;
        }
        if (info == null || info.released || info.terminated) {
            return;
        }
        info.terminated = true;
        info.errored = true;
        info.ready = false;
        info.playing = false;
        VideoPlayerManager.resetFirstFrame(info);
        info.pendingStart = false;
        info.resumeOnFocus = false;
        info.resumeRequested = false;
        if (info.reattachTask != null) {
            this.mainHandler.removeCallbacks(info.reattachTask);
            info.reattachTask = null;
        }
        if (info.prepareTimeout != null) {
            this.mainHandler.removeCallbacks(info.prepareTimeout);
            info.prepareTimeout = null;
        }
        if (info.retryTask != null) {
            this.mainHandler.removeCallbacks(info.retryTask);
            info.retryTask = null;
        }
        info.progressStopped = true;
        Thread progressThread = info.progressThread;
        info.progressThread = null;
        if (progressThread != null) {
            progressThread.interrupt();
        }
        if (this.errorListener != null) {
            this.errorListener.onError(id, what, message);
        }
    }

    // Body of the progress thread: reports position every 250 ms until stopped.
    public final void runProgressLoop(MediaSurface info, int id) {
        // The loop keeps running only while this exact thread is still the surface's progress
        // thread. Replacing or clearing progressThread ends it even without an interrupt.
        Thread thread = Thread.currentThread();
        while (!info.progressStopped && info.progressThread == thread && info.playing && !info.released && !info.terminated) {
            try {
                if (info.ready && !info.errored) {
                    // Milliseconds become seconds: 1500 ms reports as 1.5.
                    final float position = info.player.getCurrentPosition() / 1000.0f;
                    final float duration = info.player.getDuration() / 1000.0f;
                    // A fallback for the rendering-start info. Once position reaches 0.05 s (50
                    // ms) on a surface that is not offscreen, the first frame is treated as shown.
                    // This is computed on the worker and applied on the main thread.
                    final boolean firstFrame = !info.firstFrameShown && !info.offscreen && position >= 0.05f;
                    this.mainHandler.post(() -> {
                        // State is checked again on the main thread, because the surface may have
                        // been stopped, replaced or released between the post and the run.
                        if (!info.released && !info.terminated && !info.progressStopped && info.progressThread == thread) {
                            if (firstFrame) {
                                this.onRenderStart(info, id);
                            }
                            if (this.progressListener != null) {
                                this.progressListener.onProgress(id, position, duration);
                            }
                        }
                    });
                }
                // The 250 ms sleep sets the report rate. An interrupt from any stop path wakes it
                // at once.
                Thread.sleep(250L);
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared, then leaves the loop.
                Thread.currentThread().interrupt();
                break;
            }
            catch (Exception e) {
                // Any other failure, such as the player throwing in a bad state, is handed to the
                // main thread as an error report, and the loop ends.
                this.mainHandler.post(new ProgressErrorRunnable(this, info, thread, id, e));
                return;
            }
        }
    }

    /**
     * Only ready surfaces flagged by pauseAllPlayers are resumed: active ones start directly, and
     * inactive ones get resumeOnFocus and a reattach. Surfaces that are flagged but not ready are
     * skipped and keep their flag until a later call.
     */
    public final void resumePendingPlayers() {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            for (int index = 0; index < this.players.size(); ++index) {
                int playerId = this.players.keyAt(index);
                MediaSurface info = (MediaSurface)this.players.valueAt(index);
                if (info == null) continue;
                if (!info.resumeRequested || !info.ready || info.released || info.terminated) continue;
                if (info.active) {
                    this.startPlayback(info, playerId);
                } else {
                    info.resumeOnFocus = true;
                    this.tryAttachView(info, playerId);
                }
                info.resumeRequested = false;
            }
        }
    }

    public static Thread newReleaseThread(Runnable runnable) {
        return CodeUtils.newDaemonThread(runnable, "DirichletVideoRelease", true);
    }

    /**
     * Tops the pool's idle list up toward 3 players, creating at most 2 per call. Idle 0 gives
     * min(2, 3) = 2; idle 2 gives 1; idle 4 gives -1, so nothing is created.
     */
    public static void prewarmPlayers() {
        MediaPlayerPool pool = MediaPlayerPool.getInstance();
        int spare;
        synchronized (pool.lock) {
            spare = Math.min(2, 3 - pool.idlePlayers.size());
        }
        // Players are built outside the pool lock so that other pool users are not blocked. If
        // construction throws, creation stops early.
        ArrayList<MediaPlayer> fresh = new ArrayList<MediaPlayer>();
        int created = 0;
        while (created < spare) {
            try {
                fresh.add(new MediaPlayer());
            }
            catch (Exception e) {
                break;
            }
            ++created;
        }
        ArrayList<MediaPlayer> leftover = new ArrayList<MediaPlayer>();
        // Capacity is checked again under the lock, because other threads may have filled the pool
        // meanwhile. Any surplus is destroyed after the lock is released.
        synchronized (pool.lock) {
            for (MediaPlayer player : fresh) {
                if (pool.idlePlayers.size() < 3) {
                    pool.idlePlayers.offer(player);
                    continue;
                }
                leftover.add(player);
            }
        }
        for (MediaPlayer player : leftover) {
            pool.destroy(player);
        }
    }

    /**
     * Tolerates null. Clearing firstFrameShown lets onRenderStart fire the first-frame listener
     * again. An offscreen view also captures a snapshot.
     */
    public static void resetFirstFrame(MediaSurface info) {
        if (info == null) {
            return;
        }
        info.firstFrameShown = false;
        if (info.offscreen && info.view != null) {
            info.view.captureSnapshot();
        }
    }

    public final float getVideoHeight(int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || info.released) {
                return 0.0f;
            }
            return info.videoHeight;
        }
    }

    /**
     * Cancels the prepare timeout, marks the surface ready, pushes the video size and notifies the
     * prepared listener. Playback starts only when a start was requested and the view is active.
     * Otherwise pendingStart stays set for onSurfaceAvailable.
     */
    public final void onPrepared(MediaSurface info, int id, MediaPlayer mp) {
        if (info.released || info.terminated) {
            return;
        }
        if (info.prepareTimeout != null) {
            this.mainHandler.removeCallbacks(info.prepareTimeout);
            info.prepareTimeout = null;
        }
        info.ready = true;
        this.applyVideoSize(id, info, mp.getVideoWidth(), mp.getVideoHeight());
        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(id);
        }
        if (info.pendingStart && info.active) {
            info.pendingStart = false;
            this.startPlayback(info, id);
        }
    }

    /**
     * The stored volume is the base that setAllVolume scales. Focus is requested only if the
     * player is playing at a nonzero volume and focus is not already held.
     */
    public final void setVolume(float volume, int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || info.released) {
                return;
            }
            info.volume = volume;
            info.player.setVolume(volume, volume);
            if (info.playing && volume > 0.0f && !this.audioFocusHeld) {
                this.audioFocusHeld = this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 2) == 1;
            }
        }
    }

    /**
     * Hands the player to releaseExecutor, so this call does not block on teardown.
     */
    public final void releasePlayerAsync(final MediaPlayer player) {
        releaseExecutor.execute(new DispatchRunnable5(1, this, player));
    }

    /**
     * Marks a VideoContainerLayout destroyed and drops its surface listener before its video view
     * is removed. Any view then loses its click and touch listeners and is detached from its
     * parent. It touches the view hierarchy, so it belongs on the main thread.
     */
    public static void destroyView(View view) {
        VideoContainerLayout container;
        if (view instanceof VideoContainerLayout) {
            container = (VideoContainerLayout)view;
            container.destroyed = true;
            container.pendingAttach = false;
            container.surfaceListener = null;
            container.clearSnapshot();
            container.removeVideoView();
        }
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }

    /**
     * Always returns true, so MediaPlayer does not go on to call its completion listener. Further
     * errors while errored is set are ignored until retryPlayback clears the flag. Any start
     * intent is folded into pendingStart, so the retry resumes playback.
     */
    public final boolean onError(MediaSurface info, int id, MediaPlayer mp, int what, int extra) {
        if (info.released || info.terminated) {
            return true;
        }
        if (info.prepareTimeout != null) {
            this.mainHandler.removeCallbacks(info.prepareTimeout);
            info.prepareTimeout = null;
        }
        if (info.errored) {
            return true;
        }
        boolean shouldResume = info.playing || info.pendingStart || info.resumeOnFocus || info.resumeRequested;
        info.errored = true;
        info.ready = false;
        info.playing = false;
        VideoPlayerManager.resetFirstFrame(info);
        info.pendingStart = shouldResume;
        info.resumeOnFocus = false;
        info.progressStopped = true;
        Thread progressThread = info.progressThread;
        info.progressThread = null;
        if (progressThread != null) {
            progressThread.interrupt();
        }
        if (info.prepareRetries < 3) {
            String errorInfo = "Error code: " + what + ", extra: " + extra;
            if (this.prepareTimeoutListener != null) {
                this.prepareTimeoutListener.onRetry(id, what, errorInfo);
            }
            // The counter is incremented before use, so the delay grows linearly: the first error
            // waits 1000 ms, the second 2000 and the third 3000. A fourth error reaches
            // reportError.
            long delay = ++info.prepareRetries * 1000L;
            if (info.retryTask != null) {
                this.mainHandler.removeCallbacks(info.retryTask);
                info.retryTask = null;
            }
            info.retryTask = new VideoPlayerTask(this, id, info, 2);
            this.mainHandler.postDelayed(info.retryTask, delay);
            return true;
        }
        this.reportError(id, info, what, "Error code: " + what + ", extra: " + extra, null);
        return true;
    }

    /**
     * Pauses every player without abandoning focus. Each player paused here is marked
     * resumeRequested, so onAppResumed restarts it.
     */
    public final void onPause() {
        this.pauseAllPlayers(false);
    }

    /**
     * Widths or heights of zero or below are ignored. An unchanged size is still pushed to the
     * view, which may have been rebuilt, but the size listener fires only when the size actually
     * changes.
     */
    public final void applyVideoSize(int id, MediaSurface info, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (info.videoWidth == width && info.videoHeight == height) {
            if (info.view != null) {
                info.view.videoWidth = width;
                info.view.videoHeight = height;
                info.view.applySize(info.view.videoView);
            }
            return;
        }
        info.videoWidth = width;
        info.videoHeight = height;
        if (info.view != null) {
            info.view.videoWidth = width;
            info.view.videoHeight = height;
            info.view.applySize(info.view.videoView);
        }
        if (this.videoSizeListener != null) {
            this.videoSizeListener.onVideoSizeChanged(id, width, height);
        }
    }

    /**
     * Returns true when the first frame is marked now, was marked before, or the surface is gone.
     * Returns false while the surface is not ready, errored, or offscreen and not both active and
     * playing, so the progress loop can try again. A shown frame resets prepareRetries, so the
     * retry budget renews after each successful render.
     */
    public final boolean onRenderStart(MediaSurface info, int id) {
        if (info.released || info.terminated || info.firstFrameShown) {
            return true;
        }
        if (!info.ready || info.errored) {
            return false;
        }
        if (info.offscreen && (!info.active || !info.playing)) {
            return false;
        }
        info.firstFrameShown = true;
        if (info.view != null) {
            info.view.showVideoView();
        }
        info.prepareRetries = 0;
        if (this.firstFrameListener != null) {
            this.firstFrameListener.onFirstFrame(id);
        }
        return true;
    }

    /**
     * Runs the scheduled attempt. It stops when the surface is already active, the generation is
     * stale, the view cannot display, or three rebuilds have been used. rebuildView can change the
     * generation, so the fresh value is read for the following checks.
     */
    public final void tryReattach(MediaSurface info, int id, int generation) {
        info.reattachTask = null;
        if (info.released || info.terminated || info.offscreen || info.active) {
            return;
        }
        if (!VideoPlayerManager.isCurrentGeneration(info, generation)) {
            return;
        }
        if (!info.view.canDisplay()) {
            return;
        }
        if (info.reattachCount >= 3) {
            return;
        }
        info.reattachCount = info.reattachCount + 1;
        info.view.rebuildView();
        // The generation passed here is read from the view itself, so this only confirms that the
        // surface is unreleased and still has a view.
        if (!VideoPlayerManager.isCurrentGeneration(info, info.view.getGeneration())) {
            return;
        }
        if (!info.view.isAttachedToWindow()) {
            return;
        }
        if (info.active) {
            return;
        }
        // Still inactive after the rebuild, so another attempt is queued 120 ms later. The counter
        // caps this at three until tryAttachView or onSurfaceAvailable resets it.
        this.scheduleReattach(info, id, info.view.getGeneration());
    }

    /**
     * Seconds become milliseconds with truncation: 1.2345 becomes 1234. Calls before the player is
     * ready are dropped.
     */
    public final void seek(float position, int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || !info.ready || info.released) {
                return;
            }
            info.player.seekTo((int)(position * 1000.0f));
        }
    }

    /**
     * Returns 0 when the surface is unknown, not ready, errored or released, or when the player
     * throws. Otherwise it converts milliseconds to seconds.
     */
    public final float getDuration(int id) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            MediaSurface info = (MediaSurface)this.players.get(id);
            if (info == null || !info.ready || info.errored || info.released) {
                return 0.0f;
            }
            try {
                return (float)info.player.getDuration() / 1000.0f;
            }
            catch (Exception e) {
                return 0.0f;
            }
        }
    }

    /**
     * Locks on the surface rather than on players, so only the first of several concurrent
     * releases of one surface proceeds. The view and player are detached from the surface inside
     * the lock and torn down outside it. The map entry is not removed here; releaseAll clears the
     * map itself.
     */
    public final void release(MediaSurface info) {
        if (info == null) {
            return;
        }
        MediaPlayer player = null;
        VideoContainerLayout view = null;
        synchronized (info) {
            if (info.released) {
                return;
            }
            info.released = true;
            info.pendingStart = false;
            info.resumeOnFocus = false;
            info.resumeRequested = false;
            info.playing = false;
            if (info.reattachTask != null) {
                this.mainHandler.removeCallbacks(info.reattachTask);
                info.reattachTask = null;
            }
            if (info.prepareTimeout != null) {
                this.mainHandler.removeCallbacks(info.prepareTimeout);
                info.prepareTimeout = null;
            }
            if (info.retryTask != null) {
                this.mainHandler.removeCallbacks(info.retryTask);
                info.retryTask = null;
            }
            info.progressStopped = true;
            Thread progressThread = info.progressThread;
            info.progressThread = null;
            if (progressThread != null) {
                progressThread.interrupt();
            }
            player = info.player;
            view = info.view;
            info.player = null;
            info.view = null;
            info.dataSource = null;
        }
        this.releaseViewTree(view);
        if (player != null) {
            this.releasePlayerAsync(player);
        }
    }

    /**
     * On the main thread the destroy task runs inline. From other threads it is posted, so the
     * view is always torn down on the main thread.
     */
    public final void releaseViewTree(View view) {
        if (view == null) {
            return;
        }
        VideoViewDestroyTask task = new VideoViewDestroyTask(view, 0);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        this.mainHandler.post(task);
    }

    /**
     * Each step is guarded separately, so one failure does not skip the rest. Callbacks are
     * cleared first so that no late event reaches a released surface. If recycling throws, the
     * player is removed from both pool lists under the pool lock and destroyed.
     */
    public final void releasePlayer(MediaPlayer player) {
        try {
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnTimedTextListener(null);
        }
        catch (Throwable e) {}
        try {
            player.setDisplay(null);
        }
        catch (Throwable e) {}
        try {
            player.setSurface(null);
        }
        catch (Throwable e) {}
        try {
            MediaPlayerPool.getInstance().recycle(player);
        }
        catch (Throwable e) {
            MediaPlayerPool pool = MediaPlayerPool.getInstance();
            if (player != null) {
                synchronized (pool.lock) {
                    pool.activePlayers.remove(player);
                    pool.idlePlayers.remove(player);
                }
                pool.destroy(player);
            }
        }
    }

    /**
     * Errors from a loop that was already replaced, stopped or paused are dropped. Only a loop
     * that is still current can terminate the surface.
     */
    public final void onProgressError(MediaSurface info, Thread thread, int id, Exception e) {
        if (!info.released && !info.terminated && !info.progressStopped && info.playing && info.progressThread == thread) {
            this.reportError(id, info, -1, "Failed to query playback progress", e);
        }
    }

    /**
     * The factor multiplies each player's own volume: 0.2 on a player at 0.5 gives 0.1, and 1.0
     * restores the stored volume.
     */
    public final void setAllVolume(float volume) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            for (int index = 0; index < this.players.size(); ++index) {
                MediaSurface info = (MediaSurface)this.players.valueAt(index);
                if (info == null || info.released) continue;
                info.player.setVolume(volume * info.volume, volume * info.volume);
            }
        }
    }

    /**
     * Only players that are playing are touched. resumeRequested is set only when pause()
     * succeeds, but the finally block ends progress reporting either way. When asked, focus is
     * abandoned once, after the loop.
     */
    public final void pauseAllPlayers(boolean abandonFocus) {
        SparseArray sparseArray = this.players;
        synchronized (sparseArray) {
            for (int index = 0; index < this.players.size(); ++index) {
                MediaSurface info = (MediaSurface)this.players.valueAt(index);
                if (info == null || !info.playing || info.released || info.terminated) continue;
                try {
                    info.player.pause();
                    info.resumeRequested = true;
                    this.players.keyAt(index);
                }
                catch (Exception e) {}
                finally {
                    info.playing = false;
                    info.progressStopped = true;
                    Thread thread = info.progressThread;
                    info.progressThread = null;
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            }
        }
        if (abandonFocus && this.audioFocusHeld) {
            this.audioManager.abandonAudioFocus(this.audioFocusListener);
            this.audioFocusHeld = false;
        }
    }

}
