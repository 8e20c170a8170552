/*
 * Commands arrive as a ByteBuffer of ints and floats, with byte arrays and strings taken by index
 * from a side array, and command dispatches on the first int. A sound's bytes go to a temp file in
 * the cache, are probed with MediaExtractor, then are handed to a lazily built SoundPool whose
 * load callback finishes the load. The sounds and byPool maps reach the same Sound by caller id
 * and by pool sample id. Players are kept by id and build their MediaPlayer only on preload or
 * resume, holding a seek or a start until it is prepared. Every outcome goes back through report
 * as an event map of id, kind and extra pairs.
 */
package com.melritec.nsh;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import unnamed.AndroidApiHelper;
import unnamed.CompatHelper;
import unnamed.MiscUtils;
import unnamed.NotificationMediaHelper;

/**
 * Sound and media playback: a [Sound] is a short sound loaded from its bytes
 * into a SoundPool, a [Player] is a streamed MediaPlayer - both driven by
 * commands, both reporting back by event.
 */
final class Audio {

    private static final String TAG = "nsh";

    /**
     * Delay between progress events while a player runs; the ticker reposts itself with it.
     */
    private static final long PROGRESS_MS = 250L;
    /**
     * Serves both as the SoundPool stream limit and as how many stream ids each Sound remembers
     * for stop.
     */
    private static final int MAX_VOICES = 32;

    private final Mounter mounter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Sound> sounds = new SparseArray<>();
    /**
     * A Sound enters byPool only after pool().load returned a non-zero sample id, which is how
     * loaded() finds it again.
     */
    private final SparseArray<Sound> byPool = new SparseArray<>();
    private final SparseArray<Player> players = new SparseArray<>();
    /**
     * Built on first use by pool() and set back to null by release, so a later load builds a fresh
     * one.
     */
    private SoundPool pool;

    public Audio(Mounter mounter) {
        this.mounter = mounter;
    }

    /**
     * Clearing the field makes a second call a no-op, so load, loaded, unload and release can all
     * call it.
     */
    private void deleteFile(Sound sound) {
        if (sound.file != null) {
            //noinspection ResultOfMethodCallIgnored
            sound.file.delete();
            sound.file = null;
        }
    }

    private void failed(int id, String errorCode, String message) {
        // A null message becomes an empty string, so the event never carries null.
        report(id, "failed", "error", errorCode, "message", message != null ? message : "");
    }

    private void load(int id, byte[] data, String label, int maxDurationMs) {
        // Loading over an existing id first stops, unloads and deletes the old sound.
        unload(id);
        var dir = new File(mounter.context.getCacheDir(), "nsh-audio");
        File file = null;
        try {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            file = File.createTempFile("sound", ".bin", dir);
            try (var out = new FileOutputStream(file)) {
                out.write(data);
            }
            var probe = new MediaExtractor();
            long durationMs = 0;
            // Defaults used when the audio track's format lacks these keys.
            var rate = 44100;
            var channels = 2;
            boolean audio = false;
            try {
                probe.setDataSource(file.getPath());
                for (var i = 0; i < probe.getTrackCount(); i += 1) {
                    var format = probe.getTrackFormat(i);
                    var mime = format.getString(MediaFormat.KEY_MIME);
                    // The first track with an audio MIME type decides; later tracks are not looked
                    // at.
                    if (mime != null && mime.startsWith("audio/")) {
                        audio = true;
                        // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds.
                        durationMs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000L : 0;
                        rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : rate;
                        channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channels;
                        break;
                    }
                }
            } finally {
                probe.release();
            }
            if (!audio) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                failed(id, "decode", "not audio the platform decodes: " + label);
                return;
            }
            // E.g. a 3000 ms track with maxDurationMs 1000 reports durationMs 1000 and truncated
            // true, but its file is deleted and never given to the pool, so the Sound stays
            // unloaded and play ignores it.
            var truncated = durationMs > maxDurationMs;
            durationMs = Math.min(durationMs, maxDurationMs);
            var sound = new Sound(id);
            sound.durationMs = durationMs;
            // 16-bit PCM size estimate
            sound.bytes = durationMs * (long) rate / 1000L * (long) channels * 2L;
            if (truncated) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                sounds.put(id, sound);
                report(id, "loaded", "durationMs", sound.durationMs, "bytes", sound.bytes, "truncated", Boolean.TRUE);
                return;
            }
            sound.file = file;
            // A result of 0 means the pool refused the file at once; otherwise the outcome arrives
            // later in loaded().
            sound.poolId = pool().load(file.getPath(), 1);
            if (sound.poolId == 0) {
                deleteFile(sound);
                failed(id, "decode", "the sound did not load");
                return;
            }
            sounds.put(id, sound);
            byPool.put(sound.poolId, sound);
        } catch (IOException | RuntimeException error) {
            if (file != null) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            Log.w(TAG, "sound " + id + " did not load", error);
            failed(id, "decode", error.getMessage());
        }
    }

    /**
     * SoundPool load-complete callback, where status 0 means success. The temp file is deleted
     * whatever the status.
     */
    private void loaded(SoundPool soundPool, int poolId, int status) {
        var sound = byPool.get(poolId);
        if (sound == null) {
            return;
        }
        deleteFile(sound);
        if (status != 0) {
            // A failed decode removes the sound from both maps and from the pool before reporting.
            byPool.remove(poolId);
            sounds.remove(sound.id);
            soundPool.unload(poolId);
            failed(sound.id, "decode", MiscUtils.buildStringWithInt(status, "the sound did not decode (", ")"));
            return;
        }
        sound.loaded = true;
        report(sound.id, "loaded", "durationMs", sound.durationMs, "bytes", sound.bytes, "truncated", Boolean.FALSE);
    }

    /**
     * Unknown ids, sounds still loading and truncated sounds are ignored without an event.
     */
    private void play(int id, float volume, float rate) {
        var sound = sounds.get(id);
        if (sound == null || !sound.loaded) {
            return;
        }
        var soundPool = pool;
        if (soundPool == null) {
            return;
        }
        // Volume is clamped to 0..1 and rate to 0.5..2, e.g. volume 1.5 plays at 1 and rate 0.25
        // plays at 0.5.
        var set = Math.max(0F, Math.min(1F, volume));
        var tune = Math.max(0.5F, Math.min(2F, rate));
        // Priority 1 and loop 0, so the sound plays once.
        var stream = soundPool.play(sound.poolId, set, set, 1, 0, tune);
        // Stream id 0 means no stream started, so nothing is tracked.
        if (stream == 0) {
            return;
        }
        sound.streams.add(stream);
        // The oldest ids are dropped first, so stop reaches at most the latest MAX_VOICES streams.
        while (sound.streams.size() > MAX_VOICES) {
            sound.streams.remove(0);
        }
    }

    private SoundPool pool() {
        if (pool == null) {
            var attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            pool = new SoundPool.Builder()
                    .setMaxStreams(MAX_VOICES)
                    .setAudioAttributes(attrs)
                    .build();
            // The completion listener is set once, when the pool is built.
            pool.setOnLoadCompleteListener(this::loaded);
        }
        return pool;
    }

    /**
     * extra alternates key and value. E.g. ("durationMs", 120L, "truncated", true) gives 4 keys:
     * id, kind, durationMs, truncated.
     */
    private void report(int id, String kind, Object... extra) {
        var keys = new String[extra.length / 2 + 2];
        var values = new Object[keys.length];
        keys[0] = "id";
        values[0] = (double) id;
        keys[1] = "kind";
        values[1] = kind;
        for (var i = 0; i < extra.length; i += 2) {
            keys[i / 2 + 2] = (String) extra[i];
            // Every Number, ints and longs included, is sent as a double; other values such as
            // Boolean and String pass unchanged.
            values[i / 2 + 2] = extra[i + 1] instanceof Number number ? number.doubleValue() : extra[i + 1];
        }
        mounter.eventMap(1, Native.AUDIO, keys, values);
    }

    /**
     * Stops every tracked stream of the sound but keeps it loaded for later play.
     */
    private void stop(int id) {
        var sound = sounds.get(id);
        if (sound == null || pool == null) {
            return;
        }
        for (var stream : sound.streams) {
            pool.stop(stream);
        }
        sound.streams.clear();
    }

    /**
     * Streams are stopped before the sample is unloaded. Removing the entry from byPool first
     * leaves a late load callback for this sample with nothing to act on.
     */
    private void unload(int id) {
        var sound = sounds.get(id);
        if (sound == null) {
            return;
        }
        stop(id);
        sounds.remove(id);
        deleteFile(sound);
        if (sound.poolId != 0) {
            byPool.remove(sound.poolId);
            if (pool != null) {
                pool.unload(sound.poolId);
            }
        }
    }

    /**
     * Players are closed before their map is cleared, and pool temp files are deleted before the
     * pool itself is released.
     */
    public void release() {
        for (var i = 0; i < players.size(); i++) {
            players.valueAt(i).close();
        }
        players.clear();
        for (var i = 0; i < byPool.size(); i++) {
            deleteFile(byPool.valueAt(i));
        }
        sounds.clear();
        byPool.clear();
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    /**
     * Each get advances the buffer, and Java evaluates arguments left to right, so the reads
     * inside one call follow the wire order: load takes id, data index, label index and
     * maxDurationMs.
     */
    public void command(ByteBuffer buffer, Object[] bin) {
        switch (buffer.getInt()) {
            case 0:
                load(buffer.getInt(), (byte[]) bin[buffer.getInt()], (String) bin[buffer.getInt()], buffer.getInt());
                break;
            case 1:
                // Loading from a path or URL gets a not-supported failure for its id.
                failed(buffer.getInt(), "not-supported", "sounds are loaded from their bytes here");
                break;
            case 2:
                play(buffer.getInt(), buffer.getFloat(), buffer.getFloat());
                break;
            case 3:
                stop(buffer.getInt());
                break;
            case 4:
                unload(buffer.getInt());
                break;
            // Create reads id, source index, volume, rate and a looped flag where any non-zero int
            // means true. A player already under the id is closed first, and nothing is fetched
            // until preload or resume.
            case 5: {
                var id = buffer.getInt();
                var src = (String) bin[buffer.getInt()];
                var volume = buffer.getFloat();
                var rate = buffer.getFloat();
                var looped = buffer.getInt() != 0;
                var existing = players.get(id);
                if (existing != null) {
                    existing.close();
                }
                players.put(id, new Player(id, src, volume, rate, looped));
                break;
            }
            case 6: {
                var player = players.get(buffer.getInt());
                if (player != null) {
                    player.preload();
                }
                break;
            }
            case 7: {
                var player = players.get(buffer.getInt());
                if (player != null) {
                    player.resume();
                }
                break;
            }
            case 8: {
                var player = players.get(buffer.getInt());
                if (player != null) {
                    player.pause();
                }
                break;
            }
            case 9: {
                var id = buffer.getInt();
                var position = buffer.getInt();
                var player = players.get(id);
                if (player != null) {
                    player.seek(position);
                }
                break;
            }
            case 10: {
                var id = buffer.getInt();
                var volume = buffer.getFloat();
                var rate = buffer.getFloat();
                var looped = buffer.getInt() != 0;
                var player = players.get(id);
                if (player != null) {
                    player.set(volume, rate, looped);
                }
                break;
            }
            case 11: {
                var id = buffer.getInt();
                var player = players.get(id);
                if (player != null) {
                    players.remove(id);
                    player.close();
                }
                break;
            }
            // Unknown opcodes are ignored and their arguments are left unread.
            default:
                break;
        }
    }

    /**
     * One streamed track. wantsPlay and pendingSeek hold requests made before prepare, and the
     * onPrepared listener carries them out. playing drives the progress ticker, and the focus
     * flags let a transient focus loss pause playback and a later gain start it again.
     */
    public final class Player {

        final int id;
        final String src;
        float volume;
        float rate;
        boolean looped;
        MediaPlayer mp;
        boolean prepared;
        boolean atEnd;
        /**
         * -1 means no seek is waiting.
         */
        int pendingSeek = -1;
        /**
         * A play request made before prepare, which the onPrepared listener turns into start().
         */
        boolean wantsPlay;
        boolean playing;
        /**
         * True only after a pause caused by transient focus loss; focusChanged starts playback
         * again on gain only when it is set.
         */
        boolean pausedByFocus;
        boolean hasFocus;
        AudioFocusRequest focusRequest;
        boolean failed;
        boolean closed;
        /**
         * Rate last sent to the MediaPlayer; starts at normal speed.
         */
        float appliedRate = 1F;
        final Runnable ticker = new Runnable() {
            @Override
            public void run() {
                // The ticker ends itself once the player is closed, paused or released, so only
                // start() has to post it.
                if (closed || !playing || mp == null) {
                    return;
                }
                progress();
                handler.postDelayed(this, PROGRESS_MS);
            }
        };

        public Player(int id, String src, float volume, float rate, boolean looped) {
            this.id = id;
            this.src = src;
            this.volume = volume;
            this.rate = rate;
            this.looped = looped;
        }

        /**
         * The request object is kept, so a later requestFocus reuses it.
         */
        public void abandonFocus() {
            if (focusRequest == null) {
                return;
            }
            hasFocus = false;
            var audio = (AudioManager) mounter.context.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                AndroidApiHelper.abandonAudioFocus(audio, focusRequest);
            }
        }

        /**
         * Before prepare this does nothing; the onPrepared listener calls it again.
         */
        public void apply() {
            if (mp != null && prepared) {
                try {
                    mp.setVolume(volume, volume);
                    mp.setLooping(looped);
                } catch (IllegalStateException error) {
                    Log.w(TAG, "player " + id + " did not take its settings", error);
                }
            }
        }

        public void applyRate() {
            // A player that has never had a rate other than 1 gets no PlaybackParams. The rate is
            // set only while playing, and start() calls this again after mp.start.
            if (mp == null || !prepared || !playing || rate == 1F && appliedRate == 1F) {
                return;
            }
            try {
                mp.setPlaybackParams(new PlaybackParams().setSpeed(rate));
                appliedRate = rate;
            } catch (IllegalArgumentException | IllegalStateException error) {
                Log.w(TAG, "player " + id + " did not take its rate", error);
            }
        }

        public AudioAttributes attributes() {
            return new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }

        /**
         * Runs once; it releases the player and focus without reporting an event.
         */
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            wantsPlay = false;
            playing = false;
            handler.removeCallbacks(ticker);
            releasePlayer();
            abandonFocus();
        }

        /**
         * -1 means the duration is not known yet or the player refused the call.
         */
        public int duration() {
            try {
                return mp != null && prepared ? mp.getDuration() : -1;
            } catch (IllegalStateException ignored) {
                return -1;
            }
        }

        /**
         * Builds at most one MediaPlayer; after a failure nothing is built until resume clears the
         * flag, and after close nothing at all.
         */
        public void ensure() {
            if (mp != null || failed || closed) {
                return;
            }
            var player = new MediaPlayer();
            mp = player;
            atEnd = false;
            player.setAudioAttributes(attributes());
            player.setOnPreparedListener(ready -> {
                // Callbacks from a player that has since been replaced or released are ignored by
                // this identity check.
                if (ready != mp) {
                    return;
                }
                prepared = true;
                apply();
                var duration = duration();
                if (duration >= 0) {
                    Audio.this.report(id, "load", "durationMs", duration);
                } else {
                    Audio.this.report(id, "load");
                }
                // A seek queued before prepare runs before any queued start, so playback begins at
                // that position.
                if (pendingSeek >= 0) {
                    var position = pendingSeek;
                    pendingSeek = -1;
                    seek(position);
                }
                if (wantsPlay) {
                    start();
                }
            });
            player.setOnCompletionListener(done -> {
                // Looping players get no completion handling here.
                if (done != mp || looped) {
                    return;
                }
                playing = false;
                atEnd = true;
                handler.removeCallbacks(ticker);
                var duration = duration();
                if (duration >= 0) {
                    // A last progress event at full duration comes before ended.
                    Audio.this.report(id, "progress", "positionMs", duration, "durationMs", duration);
                }
                Audio.this.report(id, "ended");
                abandonFocus();
            });
            player.setOnSeekCompleteListener(seeked -> {
                if (seeked == mp && prepared) {
                    progress();
                }
            });
            player.setOnInfoListener((notify, what, extra) -> {
                if (notify == mp) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        Audio.this.report(id, "buffer", "buffering", what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
                    }
                }
                return false;
            });
            player.setOnErrorListener((fault, what, extra) -> {
                if (fault == mp) {
                    fail("media error " + what + " (" + extra + ")");
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            });
            try {
                mounter.host.setMediaSource(player, src);
                player.prepareAsync();
            } catch (IOException | RuntimeException error) {
                fail(String.valueOf(error.getMessage()));
            }
        }

        public void fail(String reason) {
            if (failed || closed) {
                return;
            }
            failed = true;
            wantsPlay = false;
            playing = false;
            handler.removeCallbacks(ticker);
            releasePlayer();
            abandonFocus();
            Audio.this.failed(id, http() ? "network" : "decode", reason);
        }

        public void focusChanged(int change) {
            if (closed) {
                return;
            }
            if (change == AudioManager.AUDIOFOCUS_GAIN) {
                hasFocus = true;
                if (pausedByFocus) {
                    pausedByFocus = false;
                    start();
                }
            } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
                hasFocus = false;
                pausedByFocus = false;
                if (playing) {
                    pause();
                }
            } else if (playing) {
                pause(true);
                pausedByFocus = true;
            }
        }

        public boolean http() {
            return src.startsWith("http://") || src.startsWith("https://");
        }

        public void pause() {
            pausedByFocus = false;
            pause(false);
        }

        public void pause(boolean duck) {
            // True only if the player was playing or about to play, so repeated pauses send a
            // single paused event.
            var activity = !playing && !wantsPlay ? false : true;
            wantsPlay = false;
            if (playing && mp != null) {
                try {
                    mp.pause();
                } catch (IllegalStateException error) {
                    Log.w(TAG, "player " + id + " did not pause", error);
                }
            }
            playing = false;
            handler.removeCallbacks(ticker);
            if (!duck) {
                abandonFocus();
            }
            if (activity) {
                Audio.this.report(id, "paused");
            }
        }

        public void preload() {
            ensure();
        }

        /**
         * Sends position alone when the duration is unknown.
         */
        public void progress() {
            int position;
            try {
                position = mp.getCurrentPosition();
            } catch (IllegalStateException ignored) {
                return;
            }
            var duration = duration();
            if (duration >= 0) {
                Audio.this.report(id, "progress", "positionMs", position, "durationMs", duration);
            } else {
                Audio.this.report(id, "progress", "positionMs", position);
            }
        }

        /**
         * Clearing mp and the listeners before release keeps late callbacks from touching this
         * player.
         */
        public void releasePlayer() {
            prepared = false;
            var player = mp;
            if (player == null) {
                return;
            }
            mp = null;
            try {
                player.setOnPreparedListener(null);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnInfoListener(null);
                player.setOnSeekCompleteListener(null);
                player.release();
            } catch (RuntimeException error) {
                Log.w(TAG, "player " + id + " did not release", error);
            }
        }

        public void requestFocus() {
            if (hasFocus) {
                return;
            }
            var audio = (AudioManager) mounter.context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null) {
                return;
            }
            // The request is built once and reused for every later request and abandon.
            if (focusRequest == null) {
                focusRequest = NotificationMediaHelper.setPauseWhenDucked(CompatHelper.createFocusRequestBuilder().setAudioAttributes(attributes())).setOnAudioFocusChangeListener(new AudioFocusListener(this)).build();
            }
            // start() plays even when focus is not granted; hasFocus only records the answer.
            hasFocus = audio.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        /**
         * Resuming after a failure throws away the failed player so ensure() builds a new one.
         */
        public void resume() {
            if (closed) {
                return;
            }
            if (failed) {
                failed = false;
                releasePlayer();
            }
            pausedByFocus = false;
            if (playing) {
                return;
            }
            wantsPlay = true;
            ensure();
            // When not yet prepared, wantsPlay makes the onPrepared listener start playback.
            if (prepared) {
                start();
            }
        }

        /**
         * E.g. with a 5000 ms duration, seeking to 8000 goes to 5000 and seeking to -200 goes to
         * 0. Before prepare, only the clamp at 0 applies.
         */
        public void seek(int positionMs) {
            if (mp == null || !prepared) {
                pendingSeek = Math.max(0, positionMs);
                return;
            }
            var duration = duration();
            var position = duration >= 0 ? Math.min(positionMs, duration) : positionMs;
            try {
                NotificationMediaHelper.seekToClosest(mp, Math.max(0, position));
                atEnd = false;
            } catch (IllegalStateException error) {
                Log.w(TAG, "player " + id + " did not seek", error);
            }
        }

        public void set(float setVolume, float setRate, boolean setLooped) {
            volume = setVolume;
            rate = setRate;
            looped = setLooped;
            apply();
            applyRate();
        }

        public void start() {
            if (mp == null || !prepared || closed) {
                return;
            }
            try {
                // A player that reached its end starts again from 0.
                if (atEnd) {
                    mp.seekTo(0);
                    atEnd = false;
                }
                wantsPlay = false;
                requestFocus();
                mp.start();
                playing = true;
            } catch (IllegalStateException error) {
                fail(String.valueOf(error.getMessage()));
                return;
            }
            applyRate();
            Audio.this.report(id, "playing");
            // Removing first keeps a single ticker running when start is called twice.
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, PROGRESS_MS);
        }

    }

    /**
     * Short-sound state shared by the load path, the pool callback, play and stop.
     */
    public static final class Sound {

        final int id;
        File file;
        int poolId;
        boolean loaded;
        /**
         * Pool stream ids of current plays, oldest first, capped in play.
         */
        final ArrayList<Integer> streams = new ArrayList<>();
        long durationMs;
        long bytes;

        public Sound(int id) {
            this.id = id;
        }

    }

}
