package com.tapsdk.tapad.internal.runtime;

import android.media.MediaPlayer;

/**
 * One ad video as VideoPlayerManager runs it: its player, the view it draws into, and where it
 * stands. Changed under the manager's players lock or on the main thread; the progress thread
 * reads the flags it polls.
 */
public final class MediaSurface {
    public MediaPlayer player;
    public VideoContainerLayout view;
    /** The URL or file the player prepares. */
    public String dataSource;
    /** Drawn through a TextureView instead of a SurfaceView. */
    public boolean useTexture;
    public float volume = 1.0f;
    public boolean looping;

    public boolean active;
    public boolean preparing;
    public boolean ready;
    public volatile boolean playing;
    public boolean pendingStart;
    public boolean resumeOnFocus;
    public boolean resumeRequested;
    public boolean errored;
    public boolean firstFrameShown;
    public boolean offscreen;
    public volatile boolean progressStopped;
    public volatile boolean released;
    public volatile boolean terminated;

    public int prepareRetries;
    public int reattachCount;
    public int videoWidth;
    public int videoHeight;

    public volatile Thread progressThread;
    public Runnable prepareTimeout;
    public Runnable reattachTask;
    public Runnable retryTask;
}
