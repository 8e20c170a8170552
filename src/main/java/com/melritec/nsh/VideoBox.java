/*
 * Plays an ExoPlayer video into a TextureView and reports load, progress, buffering, end and error
 * events through the mounter. Calls that arrive on the UI thread (configure, attach, detach,
 * surface callbacks, destroy) only update a few fields and post the real work to the shared
 * playback thread. On that thread the player is opened, configured, polled and released. A
 * generation counter is bumped on every source or audio session change and on destroy, so queued
 * work and player listeners can see they are out of date and do nothing. Results go back to the
 * main thread through emit and the error helpers, which check the generation again before firing
 * an event, and report hands a computed state to VideoMedia.playback after most changes.
 */
package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.MediaController;

import java.util.List;
import java.util.Objects;

import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.common.Format;
import unnamed.AndroidApiHelper;
import unnamed.NotificationMediaHelper;

@SuppressLint("ViewConstructor")
final class VideoBox extends WidgetBox implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {
    /**
     * Every VideoBox shares this one handler, so player work for all boxes runs in order on a
     * single background thread.
     */
    private static final Handler MEDIA = PlaybackThread.handler;

    private final NshView host;
    private final TextureView texture;
    /**
     * Used by emit and the error helpers, so every mounter event in this class is raised on the UI
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * progress() posts itself again, so each path that restarts or stops polling removes it first;
     * otherwise two polling chains could run at once.
     */
    private final Runnable progress = () -> progress();
    /**
     * One listener instance is kept for the whole life of the box, because the legacy
     * abandonAudioFocus call finds the request by this same listener.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focus -> focusChanged(focus);

    /**
     * Written on the playback thread and compared inside main-thread lambdas in emit and the error
     * helpers, hence volatile.
     */
    private volatile ExoPlayer player;
    private PlayerListener listener;
    private VideoMedia.PlaybackSession mediaSession;
    private boolean playerReused;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private SurfaceView sharedOutput;
    private Runnable sharedFrame;
    /**
     * Last source opened on the playback thread. requestedSource is the copy used by configure on
     * the UI thread to detect a change.
     */
    private String source;
    private String requestedSource;
    private boolean paused;
    private boolean muted;
    private float volume = 1f;
    private float rate = 1f;
    private boolean repeat;
    /**
     * 0 scales by the larger axis ratio so the picture covers the view and is cropped. 1 scales by
     * the smaller ratio so it fits inside. 2 leaves the transform as identity and stretches.
     */
    private int resizeMode = 1;
    private boolean controls;
    /**
     * Milliseconds between progress events; progress() never reposts sooner than 16 ms.
     */
    private float progressInterval = 250f;
    private int requestedSession;
    /**
     * Session value held on the playback thread. Any nonzero value selects speech audio attributes
     * in open, and only 1 lets updateFocus take audio focus.
     */
    private int audioSession;
    /**
     * Built on first request on API 26 and later, then reused for both request and abandon. It is
     * set to null when the audio session changes, so the next request builds a new object.
     */
    private Object focusRequest;
    private MediaController controller;
    private boolean surfaceReady;
    private boolean prepared;
    /**
     * Set by the first rendered frame. Together with prepared it gates the one READY_FOR_DISPLAY
     * event, and readyEventSent stops a second one for the same open.
     */
    private boolean readyForDisplay;
    private boolean readyEventSent;
    private boolean errored;
    private boolean buffering;
    private volatile boolean playing;
    private volatile int positionMs;
    private volatile int durationMs;
    private volatile int bufferedPercent;
    private volatile int audioSessionId;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private volatile boolean attached;
    private volatile boolean destroyed;
    /**
     * Bumped on the UI thread by configure when the source or session changes, and by destroy.
     * Work captured with an older value is dropped.
     */
    private volatile long generation;
    /**
     * Incremented for each player opened, so an error posted by an earlier player is ignored even
     * when the generation has not changed.
     */
    private volatile long playerSerial;
    /**
     * Generation the current player was opened for; current() and the listener's stale() compare
     * it with generation.
     */
    private long playerGeneration;
    private boolean hasFocus;
    private boolean legacyFocus;

    /**
     * The TextureView is handed to WidgetBox as the widget and then read back as texture, so both
     * refer to the same view.
     */
    public VideoBox(Context context, Mounter mounter, NshView host, int id) {
        super(context, mounter, id, new TextureView(context));
        this.host = host;
        texture = (TextureView) widget;
        texture.setSurfaceTextureListener(this);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Posted rather than applied here, so that shouldPlay, which reads attached, is evaluated
        // on the playback thread together with the player state.
        MEDIA.post(() -> relayAttached());
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        MEDIA.post(() -> relayDetached());
    }

    /**
     * Runs on the UI thread. Resize mode and the MediaController take effect at once. Every other
     * setting is forwarded to configurePlayer on the playback thread, tagged with the generation
     * current after any bump.
     */
    public void configure(String source, boolean paused, boolean muted, float volume, float rate,
                          boolean repeat, int resizeMode, boolean controls, float progressInterval,
                          int audioSession) {
        if (destroyed) return;
        if (resizeMode != this.resizeMode) {
            this.resizeMode = resizeMode;
            fit();
        }
        if (controls && controller == null) {
            controller = new MediaController(getContext());
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        } else if (!controls && controller != null) {
            controller.hide();
            controller = null;
        }
        // For example, changing only the volume keeps the generation, so configurePlayer just
        // calls apply. A new URL bumps the generation and clears the cached facts, so the
        // controller shows zeros until the new player reports and the posted call reopens the
        // player.
        if (!Objects.equals(source, requestedSource) || audioSession != requestedSession) {
            requestedSource = source;
            requestedSession = audioSession;
            generation++;
            audioSessionId = 0;
            bufferedPercent = 0;
            positionMs = 0;
            durationMs = 0;
            playing = false;
        }
        final long expected = generation;
        postPlayer(() -> configurePlayer(source, paused, muted, volume, rate, repeat, controls, progressInterval, audioSession, expected));
    }

    public void seek(float seconds) {
        // Off the playback thread the seek is re-posted through postPlayer, so a seek queued
        // before a source change is dropped.
        if (Looper.myLooper() != MEDIA.getLooper()) {
            postPlayer(() -> seek(seconds));
            return;
        }
        ExoPlayer player = this.player;
        if (player == null || !prepared) return;
        // 1.5 s becomes 1500 ms and negative times clamp to 0. Before the player reports ready the
        // seek is ignored.
        long position = Math.max(0, (long) (seconds * 1000f));
        player.seekTo(position);
    }

    /**
     * MediaController seek path; seekTo has already moved it to the playback thread, and the
     * millisecond value is clamped to 0 like seek.
     */
    private void relaySeekTo(int millis) {
        ExoPlayer player = this.player;
        if (player == null || !prepared) return;
        long position = Math.max(0, millis);
        player.seekTo(position);
    }

    /**
     * Moves the edges of bounds in place so they match the picture's rectangle under the current
     * resize mode. Example: 1000x500 bounds and a 1920x1080 video in mode 1 give scale 0.463 and a
     * drawn width of 889, so insetX is 55.5 and insetY is 0. Mode 0 gives scale 0.521 and a height
     * of 562.5, so insetY is -31.25 and the bounds grow. Bounds stay unchanged while the size is
     * unknown or the mode is stretch.
     */
    public void fitSharedVideoBounds(RectF bounds) {
        int sourceWidth = videoWidth;
        int sourceHeight = videoHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0 || resizeMode == 2) return;
        float scale = pictureScale(bounds.width(), bounds.height(), sourceWidth, sourceHeight);
        float insetX = (bounds.width() - sourceWidth * scale) / 2f;
        float insetY = (bounds.height() - sourceHeight * scale) / 2f;
        bounds.inset(insetX, insetY);
    }

    public void setSharedVideoOutput(SurfaceView output, Runnable frame) {
        MEDIA.post(() -> relaySharedVideoOutput(frame, output));
    }

    /**
     * Sends video to a SurfaceView instead of the texture; a null output returns the player to the
     * texture surface. The frame callback is stored even when the output is unchanged.
     * surfaceReady is cleared because the new target has not rendered a frame yet.
     */
    private void relaySharedVideoOutput(Runnable frame, SurfaceView output) {
        if (destroyed) return;
        sharedFrame = frame;
        if (sharedOutput == output) return;
        sharedOutput = output;
        surfaceReady = false;
        ExoPlayer player = this.player;
        if (player != null) {
            if (output != null) player.setVideoSurfaceView(output);
            else player.setVideoSurface(surface);
            apply();
        } else {
            report();
        }
    }

    /**
     * Marks the box destroyed and bumps the generation on the calling thread, so every queued
     * postPlayer, emit and listener callback bails out. The player itself is released later on the
     * playback thread by relayDestroy. A second call does nothing.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        generation++;
        playing = false;
        if (controller != null) {
            controller.hide();
        }
        MEDIA.post(() -> relayDestroy());
    }

    /**
     * Focus changes are delivered on the MEDIA handler, so focusChanged runs directly on the
     * playback thread for requests made here.
     */
    @TargetApi(26) private boolean requestFocusModern(AudioManager manager) {
        if (focusRequest == null) focusRequest = NotificationMediaHelper.setPauseWhenDucked(NotificationMediaHelper.createAudioFocusRequestBuilder()
                .setAudioAttributes(legacyAudioAttributes()))
                .setOnAudioFocusChangeListener(focusListener, MEDIA)
                .build();
        return manager.requestAudioFocus((AudioFocusRequest) focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Speech content attributes used for the platform focus request.
     */
    private AudioAttributes legacyAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
    }

    /**
     * The same speech content type in media3 form; open gives it to the player only when the audio
     * session is nonzero.
     */
    private androidx.media3.common.AudioAttributes media3AudioAttributes() {
        return new androidx.media3.common.AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build();
    }

    @Override public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fit();
    }

    /**
     * The Surface is created on the playback thread, where the player is used. fit runs here
     * because it changes the view's transform.
     */
    @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        MEDIA.post(() -> handleSurfaceAvailable(texture));
        fit();
    }

    /**
     * Returning false keeps TextureView from releasing the SurfaceTexture. relaySurfaceDestroyed
     * releases it on the playback thread after the player has been detached from it.
     */
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        MEDIA.post(() -> relaySurfaceDestroyed(texture));
        return false;
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        fit();
    }

    /**
     * Nothing to do per frame; readiness comes from onRenderedFirstFrame instead.
     */
    @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private void handleSurfaceAvailable(SurfaceTexture incoming) {
        if (destroyed) return;
        Surface nextSurface = new Surface(incoming);
        // While a shared output is active, the player keeps rendering there and the new surface is
        // only stored for when that output is removed.
        if (sharedOutput == null) {
            // The new texture has no rendered frame yet.
            surfaceReady = false;
            ExoPlayer player = this.player;
            if (player != null) player.setVideoSurface(nextSurface);
        }
        // The old surface is released only after the player has been pointed at the new one.
        if (surface != null) surface.release();
        surface = nextSurface;
        surfaceTexture = incoming;
        report();
    }

    /**
     * On API 26 and later it abandons only if a request object exists; on older releases only if
     * the legacy request was granted. Both flags are cleared in every case.
     */
    private void abandonFocus() {
        AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean modern = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (manager != null && (modern ? focusRequest != null : legacyFocus)) {
            if (modern) abandonFocusModern(manager);
            else abandonFocusLegacy(manager);
        }
        hasFocus = false;
        legacyFocus = false;
    }

    @TargetApi(26) private void abandonFocusModern(AudioManager manager) {
        AndroidApiHelper.abandonAudioFocus(manager, (AudioFocusRequest) focusRequest);
    }

    private void abandonFocusLegacy(AudioManager manager) {
        manager.abandonAudioFocus(focusListener);
    }

    private void configurePlayer(String source, boolean paused, boolean muted, float volume, float rate,
                                 boolean repeat, boolean controls, float progressInterval, int audioSession,
                                 long expected) {
        // Example: with the same source, an existing player opened for this generation and an
        // unchanged session, reconfigure is false and only apply runs. A null source never counts
        // as a reconfigure.
        boolean reconfigure = source != null && (player == null || audioSession != this.audioSession || playerGeneration != expected);
        this.paused = paused;
        this.muted = muted;
        this.volume = volume;
        this.rate = rate;
        this.repeat = repeat;
        this.controls = controls;
        this.progressInterval = progressInterval;
        if (audioSession != this.audioSession) {
            this.audioSession = audioSession;
            if (focusRequest != null || legacyFocus) {
                abandonFocus();
                focusRequest = null;
            }
        }
        // A null source that replaces a non-null one still reaches open, which releases the old
        // player and then returns, so playback stops.
        if (Objects.equals(source, this.source) && !reconfigure) {
            apply();
            return;
        }
        this.source = source;
        open(expected);
    }

    private void open(long expected) {
        // The previous player is always torn down first. The recycle flag is false when that
        // player ended in an error.
        release(!errored);
        errored = false;
        playerReused = false;
        // Checked after release so that a null source or an outdated request still removes the old
        // player before returning.
        if (source == null || destroyed || expected != generation) return;
        Context context = getContext();
        VideoMedia.ensureCache(context);
        boolean http = VideoMedia.isHttpSource(host, source);
        MediaItem item;
        try {
            item = VideoMedia.playbackItem(host, source);
        } catch (Throwable failure) {
            item = null;
        }
        // If the source cannot be turned into a MediaItem, an error event with code 1000 is queued
        // and no player is created.
        if (item == null) {
            emitImmediateError(expected, 1000, VideoMedia.resolveCacheState(null, http), false);
            return;
        }
        // The attempt is handed to the data source factory and later read by resolveCacheState to
        // describe where the data came from.
        VideoMedia.PlaybackSession attempt = new VideoMedia.PlaybackSession();
        MediaSource mediaSource;
        ExoPlayer nextPlayer;
        boolean reused;
        try {
            DataSource.Factory dataSourceFactory = VideoMedia.playbackFactory(context, attempt);
            mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).createMediaSource(item);
            VideoMedia.AcquiredPlayer acquired = VideoMedia.acquirePlayer(context);
            nextPlayer = acquired.player;
            reused = acquired.reused;
        } catch (Throwable failure) {
            // Construction failures are reported as a media error.
            emitImmediateError(expected, 1000, VideoMedia.resolveCacheState(attempt, http), false);
            return;
        }
        // Fields are assigned only after construction succeeded, so a failure above leaves player
        // null.
        player = nextPlayer;
        playerReused = reused;
        mediaSession = attempt;
        playerGeneration = expected;
        ExoPlayer player = nextPlayer;
        // The fresh serial makes emitError reject errors from any earlier player.
        listener = new PlayerListener(nextPlayer, expected, ++playerSerial);
        player.addListener(listener);
        try {
            // Apply the audio attributes for this session.
            androidx.media3.common.AudioAttributes attributes = audioSession != 0 ? media3AudioAttributes() : androidx.media3.common.AudioAttributes.DEFAULT;
            // Attributes go to the renderers and listeners only when they change; focus stays
            // with this view.
            player.setAudioAttributes(attributes, false);
            SurfaceView output = sharedOutput;
            if (output != null) player.setVideoSurfaceView(output);
            else player.setVideoSurface(surface);
            // LOAD_START is queued before the media source is set.
            emit(player, () -> relayOpenEvent());
            // Tracks.EMPTY is passed because no tracks are known until the media is loaded;
            // onTracksChanged applies the selection again later.
            updateTrackSelection(player, Tracks.EMPTY);
            player.setMediaSource(mediaSource);
            player.setPlayWhenReady(shouldPlay());
            player.setVolume(muted ? 0f : clampVolume(volume));
            player.setPlaybackSpeed(rate > 0 ? rate : 1f);
            // Prepare the player when it is idle (state 1); the player masks the state as 4 when
            // the timeline is empty, otherwise 2, matching the states the listener reacts to.
            if (player.getPlaybackState() == 1) {
                player.prepare();
            }
        } catch (Throwable failure) {
            // errored stays true, so a failed open is not offered for reuse, and the next open
            // resets the flag after its own release.
            errored = true;
            emitImmediateError(expected, 1000, VideoMedia.resolveCacheState(attempt, http), reused);
            release(false);
            return;
        }
        report();
    }

    /**
     * Pushes the stored settings to the player. Before the player is prepared only volume, track
     * selection and play-when-ready are set. Once prepared, speed, the progress poll and the
     * cached facts follow. Calls for an outdated player are ignored.
     */
    private void apply() {
        ExoPlayer player = this.player;
        if (player == null || !current(player)) return;
        boolean shouldPlay = shouldPlay();
        float nextVolume = muted ? 0f : clampVolume(volume);
        player.setVolume(nextVolume);
        updateTrackSelection(player, player.getCurrentTracks());
        player.setPlayWhenReady(shouldPlay);
        if (!prepared) {
            MEDIA.removeCallbacks(progress);
            updateFocus();
            report();
            return;
        }
        float nextRate = rate > 0 ? rate : 1f;
        player.setPlaybackSpeed(nextRate);
        player.setPlayWhenReady(shouldPlay);
        MEDIA.removeCallbacks(progress);
        // Polling runs only while playback is wanted; the first tick comes one full interval
        // later.
        if (shouldPlay) MEDIA.postDelayed(progress, (long) progressInterval);
        cacheFacts();
        updateFocus();
        report();
    }

    /**
     * Called on each transition to the ready state. The first call marks the player prepared and
     * emits LOAD; later calls only reapply settings.
     */
    private void ready(ExoPlayer player) {
        if (!current(player)) return;
        if (prepared) {
            apply();
            return;
        }
        prepared = true;
        // Capture the source facts before an unwanted preload is paused.
        String cacheState = VideoMedia.resolveCacheState(mediaSession, VideoMedia.isHttpSource(host, source));
        Boolean reused = playerReused;
        String codec = resolveCodec(player);
        // A source that finished loading while it should not play is stopped and rewound, so it
        // starts from the beginning when play is requested.
        if (!shouldPlay()) {
            player.setPlayWhenReady(false);
            player.seekTo(0L);
        }
        VideoSize size = player.getVideoSize();
        int width = size.width;
        int height = size.height;
        long duration = player.getDuration();
        // C.TIME_UNSET or any negative value becomes 0; 90500 ms is reported as 90.5 s.
        duration = duration == -9223372036854775807L || duration < 0 ? 0 : duration;
        String[] keys = codec != null
                ? new String[]{"duration", "width", "height", "cacheState", "playerReused", "codec"}
                : new String[]{"duration", "width", "height", "cacheState", "playerReused"};
        Object[] values = codec != null
                ? new Object[]{duration / 1000.0, (double) width, (double) height, cacheState, reused, codec}
                : new Object[]{duration / 1000.0, (double) width, (double) height, cacheState, reused};
        // The video size is stored on the main thread inside the event lambda, so fit sees the new
        // size before LOAD is sent.
        emit(player, () -> {
            videoWidth = width;
            videoHeight = height;
            fit();
            mounter.eventMap(id, Native.LOAD, keys, values);
        });
        // Fires READY_FOR_DISPLAY here only if the first frame was already rendered; otherwise
        // onRenderedFirstFrame does it.
        emitReadyForDisplay(player);
        apply();
    }

    /**
     * Returns null for a null player; otherwise the video format and current tracks are passed to
     * VideoMedia.resolveCodec.
     */
    public static String resolveCodec(ExoPlayer player) {
        if (player == null) return null;
        Format format = player.getVideoFormat();
        return VideoMedia.resolveCodec(format, player.getCurrentTracks());
    }

    /**
     * Clears all per-player state and drops the player reference before recycling it, so current()
     * fails for any late callback. The trace section makes the cost of the release visible in
     * system traces. Focus is updated afterwards, and since the player is gone, any held focus is
     * abandoned.
     */
    private void release(boolean recycleReusable) {
        MEDIA.removeCallbacks(progress);
        prepared = false;
        readyForDisplay = false;
        readyEventSent = false;
        surfaceReady = false;
        buffering = false;
        playing = false;
        playerReused = false;
        audioSessionId = 0;
        bufferedPercent = 0;
        positionMs = 0;
        durationMs = 0;
        ExoPlayer player = this.player;
        PlayerListener listener = this.listener;
        this.player = null;
        this.listener = null;
        mediaSession = null;
        if (player != null) {
            Trace.beginSection("nshVideoRelease");
            try {
                if (listener != null) player.removeListener(listener);
                VideoMedia.recycleOrReleasePlayer(getContext(), player, recycleReusable);
            } catch (Throwable failure) {
                // A failing release is ignored; the reference is already dropped.
            }
            Trace.endSection();
        }
        updateFocus();
        report();
    }

    /**
     * A box that is detached from its window keeps playing only while it renders into a shared
     * output.
     */
    private boolean shouldPlay() {
        return !paused && !destroyed && (attached || sharedOutput != null);
    }

    /**
     * Refreshes the cached facts and queues a PROGRESS event, then posts itself again. Example: an
     * interval of 250 gives an event every 250 ms, an interval of 5 is raised to 16 ms, and a
     * position of 12345 ms is sent as 12.345 s.
     */
    private void progress() {
        ExoPlayer player = this.player;
        if (player == null || !prepared || !shouldPlay() || !current(player)) return;
        cacheFacts();
        report();
        Object[] values = {positionMs / 1000.0, durationMs / 1000.0};
        emit(player, () -> relayProgressEvent(values));
        MEDIA.postDelayed(progress, (long) Math.max(16f, progressInterval));
    }

    private void cacheFacts() {
        ExoPlayer player = this.player;
        if (player == null || !prepared || !current(player)) return;
        long duration = player.getDuration();
        // Durations above Integer.MAX_VALUE ms, about 24.8 days, are clamped so the int cast
        // cannot overflow.
        durationMs = duration == -9223372036854775807L || duration < 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, duration);
        positionMs = (int) Math.max(0, Math.min(Integer.MAX_VALUE, player.getCurrentPosition()));
        int buffered = 0;
        // The buffered percentage stays 0 unless this available command is set.
        if (player.isCommandAvailable(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)) {
            buffered = player.getBufferedPercentage();
        }
        // Kept in 0..100 for MediaController.getBufferPercentage.
        bufferedPercent = Math.max(0, Math.min(100, buffered));
        audioSessionId = player.getAudioSessionId();
        playing = player.isPlaying();
    }

    /**
     * Only changes fire an event; repeating the same value is ignored. The flag still changes
     * without a player, but no event is sent.
     */
    private void buffer(boolean value) {
        if (buffering == value) return;
        buffering = value;
        ExoPlayer player = this.player;
        if (player == null) return;
        emit(player, () -> {
            if (mounter.wants(id, Native.BUFFER)) mounter.eventMap(id, Native.BUFFER, new String[]{"isBuffering"}, new Object[]{value});
        });
        report();
    }

    private void ended(ExoPlayer player) {
        if (!current(player)) return;
        emit(player, () -> relayEndedEvent());
        // With repeat on, playback rewinds to 0 and reapplies the settings; if playback is not
        // wanted, it is paused before the rewind.
        if (repeat) {
            if (!shouldPlay()) player.setPlayWhenReady(false);
            player.seekTo(0L);
            apply();
        } else {
            cacheFacts();
            updateFocus();
        }
        report();
    }

    /**
     * Focus is wanted only for audio session 1 while the prepared player is actually playing. A
     * request or abandon happens only when that wish changes.
     */
    private void updateFocus() {
        ExoPlayer player = this.player;
        boolean next = audioSession == 1 && player != null && prepared && player.isPlaying();
        if (next == hasFocus) return;
        AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return;
        if (!next) {
            abandonFocus();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) hasFocus = requestFocusModern(manager);
        else hasFocus = requestFocusLegacy(manager);
    }

    private boolean requestFocusLegacy(AudioManager manager) {
        // Transient gain on the music stream. The result is kept in legacyFocus so abandonFocus
        // knows there is something to abandon.
        int result = manager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return legacyFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Legacy focus callbacks are reposted to the playback thread. A gain resumes playback only if
     * it is still wanted. A loss pauses playback and clears hasFocus. Any other change also pauses
     * playback but keeps hasFocus set.
     */
    private void focusChanged(int change) {
        if (Looper.myLooper() != MEDIA.getLooper()) {
            MEDIA.post(() -> relayFocusChanged(change));
            return;
        }
        if (destroyed) return;
        ExoPlayer player = this.player;
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            hasFocus = true;
            if (player != null && prepared && shouldPlay() && !player.isPlaying()) player.setPlayWhenReady(true);
        } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
            hasFocus = false;
            if (player != null && prepared && player.isPlaying()) player.setPlayWhenReady(false);
        } else if (player != null && prepared && player.isPlaying()) {
            player.setPlayWhenReady(false);
        }
        cacheFacts();
        report();
    }

    /**
     * State is 0 without a player, after destroy, or when there is neither a window nor a shared
     * output. It is 3 after an error or when paused before preparation. It is 2 while preparing to
     * play, or while buffering with playback wanted. It is 1 only when playback is wanted, a frame
     * has rendered on an attached output and the player is playing. Mute is passed as reported
     * only while controls are hidden.
     */
    private void report() {
        ExoPlayer player = this.player;
        boolean shouldPlay = shouldPlay();
        int state = 0;
        if (player != null && !destroyed && (attached || sharedOutput != null)) {
            if (errored) {
                state = 3;
            } else if (!prepared) {
                state = shouldPlay ? 2 : 3;
            } else if (shouldPlay && player.getPlaybackState() == 2) {
                state = 2;
            } else if (shouldPlay && surfaceReady && (surface != null || sharedOutput != null) && player.isPlaying()) {
                state = 1;
            } else {
                state = 3;
            }
        }
        boolean muteReported = muted && !controls;
        VideoMedia.playback(host, this, source, state, muteReported);
    }

    /**
     * TextureView stretches the video to the view, so the matrix first undoes that stretch and
     * then applies the chosen scale around the centre. Example: a 1000x500 view with 1920x1080
     * video in mode 1 gives scale 0.463, x factor 0.889 and y factor 1.0, so the picture is
     * 889x500 and centred. It returns early while either size is still 0.
     */
    private void fit() {
        int width = texture.getWidth();
        int height = texture.getHeight();
        int sourceWidth = videoWidth;
        int sourceHeight = videoHeight;
        if (width == 0 || height == 0 || sourceWidth == 0 || sourceHeight == 0) return;
        Matrix matrix = new Matrix();
        if (resizeMode == 2) {
            // Stretch keeps the identity transform and fills both axes.
        } else {
            float scale = pictureScale(width, height, sourceWidth, sourceHeight);
            matrix.setScale(sourceWidth / (float) width * scale, sourceHeight / (float) height * scale, width / 2f, height / 2f);
        }
        texture.setTransform(matrix);
        texture.invalidate();
    }

    /**
     * Example: 1000x500 for 1920x1080 gives 0.521 and 0.463; mode 0 takes the larger value and
     * every other mode the smaller.
     */
    private float pictureScale(float width, float height, int sourceWidth, int sourceHeight) {
        float scaleX = width / sourceWidth;
        float scaleY = height / sourceHeight;
        return resizeMode == 0 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    /**
     * True only for the player opened for the latest generation on a box that is not destroyed.
     */
    private boolean current(ExoPlayer player) {
        return !destroyed && player == this.player && playerGeneration == generation;
    }

    private void emit(ExoPlayer player, Runnable runnable) {
        // The generation is captured when the event is posted and checked again when it runs, so
        // events from a replaced player are dropped.
        final long expected = playerGeneration;
        main.post(() -> {
            if (!destroyed && player == this.player && expected == generation) runnable.run();
        });
    }

    /**
     * Called from both ready and onRenderedFirstFrame, so whichever of the two happens second
     * sends the event.
     */
    private void emitReadyForDisplay(ExoPlayer player) {
        // Signal once both a rendered frame and a prepared source have been seen.
        if (!current(player) || !prepared || !readyForDisplay || readyEventSent) return;
        readyEventSent = true;
        String playedSource = source;
        emit(player, () -> relaySourceEvent(playedSource));
    }

    /**
     * Besides the generation it checks the player serial, so an error from a player that has since
     * been replaced is dropped.
     */
    private void emitError(long expected, long serial, int code, String cacheState, boolean reused) {
        main.post(() -> {
            if (destroyed || expected != generation || serial != playerSerial) return;
            mounter.eventMap(id, Native.ERROR, new String[]{"message", "cacheState", "playerReused"},
                    new Object[]{"media error " + code, cacheState, reused});
        });
    }

    /**
     * Used before a listener exists, so it checks the generation only.
     */
    private void emitImmediateError(long expected, int code, String cacheState, boolean reused) {
        main.post(() -> {
            if (destroyed || expected != generation) return;
            mounter.eventMap(id, Native.ERROR, new String[]{"message", "cacheState", "playerReused"},
                    new Object[]{"media error " + code, cacheState, reused});
        });
    }

    private void postPlayer(Runnable runnable) {
        // The generation is captured at posting time; if configure or destroy bumps it before the
        // task runs, the task is skipped.
        long expected = generation;
        MEDIA.post(() -> {
            if (!destroyed && expected == generation) runnable.run();
        });
    }

    /**
     * Attach and detach both change shouldPlay, so each one reapplies the settings when there is a
     * player or just reports when there is none.
     */
    private void relayAttached() {
        if (player != null) apply();
        else report();
    }

    private void relayDetached() {
        if (player != null) apply();
        else report();
    }

    private void relayFocusChanged(int change) {
        focusChanged(change);
    }

    private void relaySurfaceDestroyed(SurfaceTexture incoming) {
        Trace.beginSection("nshVideoDetachSurface");
        try {
            // Only the texture currently in use detaches the player; an older texture is still
            // released in the finally block.
            if (surfaceTexture == incoming) {
                if (sharedOutput == null) {
                    surfaceReady = false;
                    if (player != null) player.setVideoSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                surfaceTexture = null;
                report();
            }
        } finally {
            incoming.release();
            Trace.endSection();
        }
    }

    private void relayOpenEvent() {
        if (mounter.wants(id, Native.LOAD_START)) mounter.event(id, Native.LOAD_START);
    }

    private void relayEndedEvent() {
        mounter.event(id, Native.END);
    }

    private void relaySourceEvent(String playedSource) {
        mounter.eventMap(id, Native.READY_FOR_DISPLAY, new String[]{"source"}, new Object[]{playedSource});
    }

    private void relayProgressEvent(Object[] values) {
        if (mounter.wants(id, Native.PROGRESS)) mounter.eventMap(id, Native.PROGRESS, new String[]{"currentTime", "duration"}, values);
    }

    /**
     * Releases the player first, then drops focus, the shared output and the surface, and finally
     * reports a null source with state 0.
     */
    private void relayDestroy() {
        release(!errored);
        abandonFocus();
        sharedOutput = null;
        sharedFrame = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        VideoMedia.playback(host, this, null, 0);
    }

    /**
     * MediaController path. It is ignored until the player is prepared, so in that case paused
     * stays unchanged. Polling restarts at once instead of after one interval.
     */
    @Override public void start() {
        if (Looper.myLooper() != MEDIA.getLooper()) {
            postPlayer(() -> start());
            return;
        }
        ExoPlayer player = this.player;
        if (player == null || !prepared) return;
        player.setPlayWhenReady(true);
        cacheFacts();
        paused = false;
        MEDIA.removeCallbacks(progress);
        MEDIA.post(progress);
        updateFocus();
        report();
    }

    @Override public void pause() {
        if (Looper.myLooper() != MEDIA.getLooper()) {
            postPlayer(() -> pause());
            return;
        }
        ExoPlayer player = this.player;
        if (player != null && prepared) player.setPlayWhenReady(false);
        // paused is set even before the player is prepared, so ready later stops the preload and
        // rewinds it.
        paused = true;
        cacheFacts();
        updateFocus();
        report();
    }

    /**
     * These getters return values cached by cacheFacts, because the controller reads them on the
     * UI thread while the player is driven on the playback thread.
     */
    @Override public int getDuration() {
        return durationMs;
    }

    @Override public int getCurrentPosition() {
        return positionMs;
    }

    @Override public void seekTo(int millis) {
        postPlayer(() -> relaySeekTo(millis));
    }

    @Override public boolean isPlaying() {
        return playing;
    }

    @Override public int getBufferPercentage() {
        return bufferedPercent;
    }

    @Override public boolean canPause() {
        return true;
    }

    @Override public boolean canSeekBackward() {
        return true;
    }

    @Override public boolean canSeekForward() {
        return true;
    }

    @Override public int getAudioSessionId() {
        return audioSessionId;
    }

    private static float clampVolume(float value) {
        // Example: 1.5 becomes 1 and -0.2 becomes 0.
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * A finger lift toggles the controller. Returning true on the down event when a controller
     * exists makes the view receive the matching lift.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) controller.hide();
            else controller.show();
            return true;
        }
        return super.onTouchEvent(event) || controller != null && event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public static Handler mediaHandler() {
        return MEDIA;
    }

    /**
     * Bound to one player, the generation it was opened for and its serial. Each callback first
     * checks stale() and ignores events from a replaced or failed player.
     */
    public final class PlayerListener implements Player.Listener {
        private final ExoPlayer target;
        private final long expected;
        private final long serial;

        public PlayerListener(ExoPlayer target, long expected, long serial) {
            this.target = target;
            this.expected = expected;
            this.serial = serial;
        }

        /**
         * Posted from onPlayerError, so the release runs after the listener callback has returned.
         * The serial check keeps it from releasing a newer player.
         */
        private void relayPlayerError() {
            if (serial == playerSerial && !destroyed) release(false);
        }

        private boolean stale() {
            // errored is included, so after the first error no further callbacks from that player
            // change any state.
            return destroyed || errored || expected != generation || target != player || playerGeneration != expected;
        }

        @Override public void onPlaybackStateChanged(int state) {
            if (stale()) return;
            // Buffering follows state 2. State 3 means ready and state 4 means ended, as in
            // media3's Player constants.
            buffer(state == 2);
            if (state == 3) ready(target);
            else if (state == 4) ended(target);
        }

        @Override public void onIsPlayingChanged(boolean value) {}

        @Override public void onPlayWhenReadyChanged(boolean value, int reason) {}

        @Override public void onAudioSessionIdChanged(int value) {}

        @Override public void onPlayerError(PlaybackException error) {
            if (stale()) return;
            prepared = false;
            errored = true;
            playing = false;
            buffering = false;
            MEDIA.removeCallbacks(progress);
            updateFocus();
            // A null error is reported with code 1000, the same code the immediate errors use.
            int code = error == null ? 1000 : error.errorCode;
            String cacheState = VideoMedia.resolveCacheState(mediaSession, VideoMedia.isHttpSource(host, source));
            boolean reused = playerReused;
            emitError(expected, serial, code, cacheState, reused);
            MEDIA.post(() -> relayPlayerError());
            report();
        }

        @Override public void onRenderedFirstFrame() {
            if (stale()) return;
            // A frame counts as visible only while a surface or shared output is attached.
            surfaceReady = sharedOutput != null || surface != null;
            // The shared frame callback runs on the main thread, and only while a shared output is
            // set.
            if (sharedOutput != null && sharedFrame != null) emit(target, sharedFrame);
            readyForDisplay = true;
            emitReadyForDisplay(target);
            report();
        }

        @Override public void onVideoSizeChanged(VideoSize size) {
            if (stale()) return;
            int width = size.width;
            int height = size.height;
            // The size is stored on the main thread, where fit and fitSharedVideoBounds read it.
            emit(target, () -> {
                videoWidth = width;
                videoHeight = height;
                fit();
            });
        }

        @Override public void onTracksChanged(Tracks tracks) {
            if (stale()) return;
            updateTrackSelection(target, tracks);
        }

        /**
         * The remaining callbacks are not needed here and do nothing.
         */
        @Override public void onMediaItemTransition(MediaItem item, int reason) {}
        @Override public void onTimelineChanged(Timeline timeline, int reason) {}
        @Override public void onIsLoadingChanged(boolean value) {}
        public void onRepeatModeChanged(int repeatMode) {}
        public void onShuffleModeEnabledChanged(boolean enabled) {}
        @Override public void onAvailableCommandsChanged(Player.Commands commands) {}
        @Override public void onMediaMetadataChanged(MediaMetadata metadata) {}
        public void onPlaylistMetadataChanged(MediaMetadata metadata) {}
        @Override public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}
        @Override public void onPlaybackParametersChanged(PlaybackParameters params) {}
        @Override public void onPlayerErrorChanged(PlaybackException error) {}
        @Override @Deprecated public void onPositionDiscontinuity(int reason) {}
        @Override @Deprecated public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
        @Override public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}
        public void onSeekForwardIncrementChanged(long increment) {}
        public void onSeekBackIncrementChanged(long increment) {}
        @Override public void onVolumeChanged(float volume) {}
        @Override public void onAudioAttributesChanged(androidx.media3.common.AudioAttributes attrs) {}
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {}
        public void onDeviceVolumeChanged(int volume, boolean muted) {}
        @Override public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
        @Override @Deprecated public void onLoadingChanged(boolean isLoading) {}
        @Override public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}
        @Override public void onSurfaceSizeChanged(int width, int height) {}
        @Override public void onCues(CueGroup cues) {}
        @Override @Deprecated public void onCues(List cues) {}
        @Override public void onMetadata(Metadata metadata) {}
        public void onMaxSeekToPreviousPositionChanged(long maxPositionMs) {}
        @Override public void onEvents(Player player, Player.Events events) {}
    }

    private void updateTrackSelection(ExoPlayer player, Tracks tracks) {
        // Video is track type 2 in media3, so muteRecovery holds when muted media has a video
        // track. audioLoss holds when muted with controls hidden. Both flags go to
        // VideoMedia.applyTrackSelection together with the rendition setting.
        boolean muteRecovery = muted && tracks.containsType(2);
        boolean audioLoss = muted && !controls;
        boolean constrainDefaultQuality = VideoMedia.lowestVideoRendition(getContext());
        ExoPlayer state = player;
        TrackSelectionParameters current = state.getTrackSelectionParameters();
        TrackSelectionParameters updated = VideoMedia.applyTrackSelection(current, constrainDefaultQuality, audioLoss, muteRecovery);
        // The result is compared by identity, so returning the same object means nothing is sent
        // to the player.
        if (updated == current) return;
        // Hands the new parameters to the selector; the player's listeners hear of the change
        // only when it differs from the previous parameters.
        state.setTrackSelectionParameters(updated);
    }

    /** Process-wide thread on which video playback runs. */
    public static final class PlaybackThread {
        /**
         * Started by the static initializer the first time the class is used; the handler is bound
         * to its looper and is never stopped in this class.
         */
        static final HandlerThread thread = new HandlerThread("nsh-video");
        static final Handler handler;

        static {
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        private PlaybackThread() {}
    }
}
