/*
 * Keeps one shared instance that requests and abandons Android audio focus and turns focus changes
 * into playback-interruption events on the current Host. requestAudioFocus, called directly or
 * through requestFocusForMode, asks for focus in one of two ways. On API 26+ it uses a cached
 * AudioFocusRequest, and on older systems it uses the stream-based call. It then sets hasFocus,
 * transientLoss and pendingResume from the result. The focus listener updates the same public
 * flags as focus comes and goes. Losses go through pausePlayback. A regain after a transient loss
 * or pending resume goes through resumeTransientAudio, as does a granted request while
 * interrupted. Whether the Host is told at all depends on setPauseOnInterrupt and
 * setResumeOnInterrupt.
 */
package com.u3d.webglhost.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.AppContextHolder;
import com.u3d.webglhost.util.MainThreadHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


public class AudioFocusManager {
    private static final String TAG = "WEBGLHOST_AUDIO";

    private volatile AudioManager audioManager;

    /**
     * requestAudioFocus holds this lock while it sets the flags from a request result.
     */
    public final Object focusLock = new Object();
    /**
     * This flag and pauseOnInterrupt start false, so no Host events fire until they are set.
     */
    private boolean resumeOnInterrupt;
    private boolean pauseOnInterrupt;
    /**
     * Set true only by a DELAYED request result, so that the next AUDIOFOCUS_GAIN resumes
     * playback.
     */
    public boolean transientLoss = false;
    public boolean hasFocus = false;
    /**
     * Set on transient losses to whether Host audio was playing; the next gain resumes only if it
     * is true.
     */
    public boolean pendingResume = false;
    /**
     * Set by requestFocusForMode when the gain type differs, which forces requestAudioFocus to
     * build a new AudioFocusRequest on API 26+.
     */
    public boolean modeChanged = false;
    /**
     * Set by pausePlayback and cleared by resumeTransientAudio; a granted request while it is set
     * ends the interruption.
     */
    public boolean interrupted = false;
    // Requested focus gain: AUDIOFOCUS_GAIN or AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
    private int streamType = AudioManager.AUDIOFOCUS_GAIN;
    /**
     * Used on API 26+ only; it is built lazily, rebuilt when modeChanged is set, and cleared by
     * abandonFocus.
     */
    private AudioFocusRequest focusRequest;
    /**
     * Marks a duckable loss; the listener sets it on CAN_DUCK and clears it on the next gain, only
     * through the static accessors.
     */
    private boolean focusGranted;
    public AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            ULog.debug(TAG,"onAudioFocusChange called with value=" + focusChange);

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (isFocusGranted(AudioFocusManager.this)) {
                        setFocusGranted(AudioFocusManager.this, false);
                    }
                    hasFocus = true;
                    // A gain with no transient loss or pending resume only records focus and fires
                    // no resume event.
                    if (!transientLoss && !pendingResume) {
                        break;
                    }
                    pendingResume = false;
                    transientLoss = false;
                    resumeTransientAudio();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    hasFocus = false;
                    // Captures whether audio was playing at the moment of loss, so a later gain
                    // resumes only playback that was actually running.
                    pendingResume = isHostAudioRunning(AudioFocusManager.this);
                    transientLoss = false;
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // The duckable loss is handled like a transient loss: playback still pauses,
                    // and only focusGranted differs.
                    setFocusGranted(AudioFocusManager.this, true);
                    hasFocus = false;
                    pendingResume = isHostAudioRunning(AudioFocusManager.this);
                    transientLoss = false;
                    pausePlayback();
                    break;
                // A permanent loss clears pendingResume, so a later gain through the listener
                // fires no resume.
                case AudioManager.AUDIOFOCUS_LOSS:
                    hasFocus = false;
                    pendingResume = false;
                    transientLoss = false;
                    pausePlayback();
                    break;
                default:
                    ULog.warn(TAG,"onAudioFocusChange called with unexpected value=" + focusChange);
                    break;
            }
        }
    };

    /**
     * The holder class creates INSTANCE on the first getInstance call, and JVM class
     * initialization makes that creation happen once. The constructor calls getAudioManager, so
     * the first call made off the main thread may block for up to 300 ms.
     */
    public static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AudioFocusManager INSTANCE = new AudioFocusManager();

        private InstanceHolder() {
        }

        public static AudioFocusManager getInstance() {
            return INSTANCE;
        }
    }

    private AudioFocusManager() {
        getAudioManager();
    }

    /**
     * Runs on the main thread when posted by getAudioManager; counting down the latch releases the
     * waiting thread.
     */
    private void fetchAudioManager(CountDownLatch latch) {
        AudioManager manager =
                (AudioManager) AppContextHolder.appContext.getSystemService(Context.AUDIO_SERVICE);
        //可能  第二次的初始化完成后，才走到这里
        audioManager = manager;
        latch.countDown();
    }

    public static AudioFocusManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Enabling turns on the speaker and sets MODE_NORMAL. Disabling turns off the speaker, sets
     * MODE_IN_COMMUNICATION and raises voice-call volume to its maximum. It returns true early
     * when the target state already holds, and otherwise returns whether the speakerphone state
     * now matches the request.
     */
    public boolean setSpeakerOn(boolean enable) {
        if (audioManager == null) {
            ULog.warn(TAG,"Failed to setSpeakerOn, audioManager is null");
            return false;
        }

        if (enable) {
            if (audioManager.isSpeakerphoneOn() && audioManager.getMode() == AudioManager.MODE_NORMAL) {
                return true;
            }
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                    audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM),
                    0);
        } else {
            if (!audioManager.isSpeakerphoneOn() && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                return true;
            }
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0);
        }

        return audioManager.isSpeakerphoneOn() == enable;
    }

    /**
     * Uses double-checked locking on the volatile field. On the main thread the service is fetched
     * directly. On other threads the fetch is posted to the main handler and the caller waits up
     * to 300 ms, falling back to a direct fetch if the field is still null.
     */
    public AudioManager getAudioManager() {
        if (audioManager == null) {
            synchronized (this) {
                if (audioManager == null) {
                    final Handler mainHandler = MainThreadHelper.mainHandler;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        audioManager = (AudioManager) AppContextHolder.appContext.getSystemService(Context.AUDIO_SERVICE);
                    } else {
                        final CountDownLatch latch = new CountDownLatch(1);
                        Runnable r = () -> bindAudioManager(this, latch);
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            r.run();
                        } else {
                            MainThreadHelper.mainHandler.post(r);
                        }
                        try {
                            // await returns false on timeout; the posted runnable may still run
                            // afterwards.
                            if (!latch.await(300, TimeUnit.MILLISECONDS)) {
                                ULog.warn(TAG,"AudioManager initialization timed out");
                            }
                        } catch (InterruptedException e) {
                            ULog.error(TAG,"Failed to initialize AudioManager on the main thread",e);
                        }
                        if (audioManager == null) {
                            audioManager = (AudioManager) AppContextHolder.appContext.getSystemService(Context.AUDIO_SERVICE);
                        }
                    }

                }
            }
        }
        return audioManager;
    }

    public void setResumeOnInterrupt(boolean enabled) {
        resumeOnInterrupt = enabled;
    }

    public void setPauseOnInterrupt(boolean enabled) {
        pauseOnInterrupt = enabled;
    }

    /**
     * Music mode asks for AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK. For example, moving from the default
     * GAIN to music mode sets modeChanged, so requestAudioFocus builds a request with the new
     * gain.
     */
    public boolean requestFocusForMode(boolean musicMode) {
        int newStreamType = musicMode
                ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                : AudioManager.AUDIOFOCUS_GAIN;
        boolean changed = newStreamType != streamType;
        streamType = newStreamType;
        modeChanged = changed;
        return requestAudioFocus();
    }

    /**
     * On API 26+ it abandons the stored request and drops it so that the next request is rebuilt.
     * The focus flags are left unchanged.
     */
    public void abandonFocus() {
        if (audioManager == null) {
            ULog.warn(TAG,"Failed to abandonAudioFocus, audioManager is null");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        } else {
            if (focusChangeListener != null) {
                audioManager.abandonAudioFocus(focusChangeListener);
            }
        }
    }

    private boolean isMusicMode() {
        return streamType == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
    }

    /**
     * Request audio focus. Send a request to obtain the audio focus
     *
     * @return {@code false} if the focus request failed, or {@code true} if the
     * focus request was granted.
     */
    public boolean requestAudioFocus() {
        if (audioManager == null) {
            ULog.warn(TAG,"Failed to requestAudioFocus, audioManager is null");
            return false;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null || modeChanged) {
                // 1. Create a request to gain focus.
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                focusRequest = new AudioFocusRequest.Builder(streamType).setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(false)
                        .setOnAudioFocusChangeListener(focusChangeListener).build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            //noinspection deprecation
            result = audioManager.requestAudioFocus(focusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request the configured focus gain.
                    streamType);
        }
        ULog.info(TAG,"requestAudioFocus result: " + result);
        synchronized (focusLock) {
            // A failure clears all three focus flags.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                hasFocus = false;
                transientLoss = false;
                pendingResume = false;
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasFocus = true;
                transientLoss = false;
                pendingResume = false;
                // A granted request while an interruption is still marked fires the resume path.
                if (interrupted) {
                    resumeFromInterruption(this);
                }
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                hasFocus = false;
                transientLoss = true;
                pendingResume = false;
            }
        }
        // Only GRANTED returns true; FAILED and DELAYED both return false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public static boolean setFocusGranted(AudioFocusManager manager, boolean granted) {
        manager.focusGranted = granted;
        return granted;
    }

    public static boolean isFocusGranted(AudioFocusManager manager) {
        return manager.focusGranted;
    }

    /**
     * Marks interrupted even when pauseOnInterrupt is false, so a later granted request still runs
     * the resume path.
     */
    private void pausePlayback() {
        interrupted = true;
        if (pauseOnInterrupt) {
            Host host = Host.getCurrentHost();
            if (host != null) {
                host.triggerPlaybackInterruptionBegin();
            }
        }
    }

    /**
     * Clears interrupted whether or not resumeOnInterrupt is set.
     */
    private void resumeTransientAudio() {
        interrupted = false;
        if (resumeOnInterrupt) {
            Host host = Host.getCurrentHost();
            if (host != null) {
                host.triggerPlaybackInterruptionEnd();
            }
        }
    }

    /**
     * These static wrappers give code outside the class access to the private instance methods.
     */
    public static void beginInterruption(AudioFocusManager manager) {
        manager.pausePlayback();
    }

    public static boolean isHostAudioRunning(AudioFocusManager manager) {
        return manager.isAudioRunning();
    }

    public static void bindAudioManager(AudioFocusManager manager, CountDownLatch latch) {
        manager.fetchAudioManager(latch);
    }

    public static void resumeFromInterruption(AudioFocusManager manager) {
        manager.resumeTransientAudio();
    }

    /**
     * Reports false when there is no current Host.
     */
    private boolean isAudioRunning() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        return host.isAudioRunning();
    }
}
