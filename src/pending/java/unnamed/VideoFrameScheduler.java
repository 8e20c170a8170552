/*
 * Chooses a release code from 0 to 5 for each frame in decideFrameRelease, and writes a time
 * offset and a release timestamp into the given x64. The other methods set the state that method
 * reads. enable sets started and prepares timestampProcessor, setMode and setOutputSurface adjust
 * releaseMode and hasSurface, setJoiningState arms the deadline that shouldHoldFrame checks, and
 * setPlaybackSpeed sets the divisor used for both the offset and the processor's prediction.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;

public final class VideoFrameScheduler {
    // Sentinel for a time that has not been set.
    private static final long TIME_UNSET = -9223372036854775807L;

    public po3 clock;
    public int releaseMode;
    public float playbackSpeed;
    public boolean started;
    public long firstReleaseTimeUs;
    public final d74 timestampProcessor;
    /**
     * Holds SystemClock.elapsedRealtime() plus joiningTimeoutMs, or TIME_UNSET when no deadline is
     * armed.
     */
    public long deadlineTimeUs;
    public final long joiningTimeoutMs;
    public long enabledTimeMs;
    public boolean joining;
    public boolean frameDropPending;
    public final da2 frameSink;
    public boolean hasSurface;

    public VideoFrameScheduler(Context context, da2 frameSink, long j) {
        this.frameSink = frameSink;
        this.joiningTimeoutMs = j;
        this.timestampProcessor = new d74(context);
        this.releaseMode = 0;
        this.firstReleaseTimeUs = TIME_UNSET;
        this.deadlineTimeUs = TIME_UNSET;
        this.playbackSpeed = 1.0f;
        this.clock = po3.a;
    }

    public final int decideFrameRelease(long positionUs,
                                        long presentationTimeUs,
                                        long streamOffsetUs,
                                        long joinStartUs,
                                        boolean isLast,
                                        boolean immediate,
                                        long timeScale,
                                        long sampleTimeUs,
                                        x64 timeRange) {
        // Only the surface path past the first-frame check sets timeRange.b; every other return
        // leaves it TIME_UNSET.
        timeRange.a = TIME_UNSET;
        timeRange.b = TIME_UNSET;
        if (started && firstReleaseTimeUs == TIME_UNSET) {
            firstReleaseTimeUs = presentationTimeUs;
        }
        // Example: positionUs 1,000,000, presentationTimeUs 1,040,000 and speed 2.0 give base
        // -20,000. Once started, base also loses n44.N(elapsedRealtime) minus streamOffsetUs.
        long base = (long) ((double) (positionUs - presentationTimeUs) / playbackSpeed);
        if (started) {
            base -= n44.N(SystemClock.elapsedRealtime()) - streamOffsetUs;
        }
        timeRange.a = base;
        if (isLast && !immediate) return 3;
        boolean shouldDrop0 = false;
        if (hasSurface) {
            boolean shouldDrop = true;
            if (deadlineTimeUs != TIME_UNSET && !joining) {
                shouldDrop = false;
            } else {
                switch (releaseMode) {
                    case 0:
                        shouldDrop = started;
                        break;
                    case 1:
                        break;
                    case 2:
                        shouldDrop = presentationTimeUs >= joinStartUs;
                        break;
                    case 3:
                        long elapsed = n44.N(SystemClock.elapsedRealtime()) - enabledTimeMs;
                        // Mode 3 returns 0 only when a first frame was recorded, this frame is a
                        // different one, base is below -30,000, and more than 100,000 has passed
                        // since enable.
                        shouldDrop = started && firstReleaseTimeUs != TIME_UNSET && firstReleaseTimeUs != presentationTimeUs && base < -30000L && elapsed > 100000L;
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }
            if (shouldDrop) return 0;
            // Before enable, and for the first frame seen after it, the result is 5 and no
            // timestamp is computed.
            if (!started || presentationTimeUs == firstReleaseTimeUs) {
                shouldDrop0 = true;
            }
            if (shouldDrop0) return 5;
            long nanoTime = System.nanoTime();
            d74 tp = timestampProcessor;
            long timestamp = nanoTime + base * 1000L;
            // A new positionUs shifts the last recorded l, m, n and k into o, p, q and j, which
            // the prediction below reads.
            if (positionUs != tp.n) {
                tp.o = tp.l;
                tp.p = tp.m;
                tp.q = tp.n;
                tp.j = tp.k;
            }
            // When o is not -1, candidate extrapolates p by the elapsed sample or position time
            // divided by h, the speed set by setPlaybackSpeed. A candidate within 20,000,000 of
            // the raw timestamp replaces it; otherwise b() is called and the raw value is kept.
            if (tp.o != -1L) {
                float a;
                if (timeScale != TIME_UNSET) {
                    a = (sampleTimeUs - tp.o) * timeScale;
                } else {
                    a = (positionUs - tp.q) * 1000L;
                }
                long candidate = tp.p + (long) (a / tp.h);
                if (Math.abs(timestamp - candidate) <= 20000000L) {
                    timestamp = candidate;
                } else {
                    tp.b();
                }
            }
            tp.l = sampleTimeUs;
            tp.m = timestamp;
            tp.n = positionUs;
            if (tp.c != null) {
                long c = tp.c.c;
                long d = tp.c.d;
                if (c != TIME_UNSET && d != TIME_UNSET) {
                    // later and earlier bracket timestamp on the grid c + k·d. Example: c 0, d
                    // 16,000,000 and timestamp 40,000,000 give earlier 32,000,000 and later
                    // 48,000,000, each 8,000,000 away. With j 0, k becomes 4,000,000, and
                    // 12,000,000 ≥ 8,000,000 picks earlier. Subtracting 80% of d then leaves
                    // 19,200,000.
                    long later = (timestamp - c) / d * d + c;
                    long earlier;
                    if (timestamp <= later) {
                        earlier = later - d;
                    } else {
                        earlier = later;
                        later += d;
                    }
                    long toLater = later - timestamp;
                    long toEarlier = timestamp - earlier;
                    long abs = Math.abs(toLater - toEarlier);
                    // Within a quarter period of the midpoint, k keeps j or leans a quarter toward
                    // the nearer grid line. Between a quarter and a half period from it, k is 0;
                    // beyond that, k copies j.
                    if (abs < d / 2L) {
                        long quarter = d / 4L;
                        if (abs < quarter) {
                            if (tp.j != 0L) {
                                tp.k = tp.j;
                            } else if (toLater < toEarlier) {
                                tp.k = -quarter;
                            } else {
                                tp.k = quarter;
                            }
                        } else {
                            tp.k = 0L;
                        }
                    } else {
                        tp.k = tp.j;
                    }
                    timestamp = (toLater + tp.k >= toEarlier ? earlier : later) - d * 80L / 100L;
                }
            }
            timeRange.b = timestamp;
            timeRange.a = (timestamp - nanoTime) / 1000L;
            boolean z5 = deadlineTimeUs != TIME_UNSET && !joining;
            // When Q0 is true the result is 4. Otherwise, an offset below -30,000 without
            // immediate gives 3 if a deadline is armed outside joining and 2 if not. Up to 50,000
            // gives 1, and anything later gives 5.
            return frameSink.Q0(timeRange.a, presentationTimeUs, immediate, z5) ? 4 : (timeRange.a < -30000L && !immediate) ? (z5 ? 3 : 2) : timeRange.a <= 50000L ? 1 : 5;
        }
        // Without a surface, only Q0 decides: true gives 4. When Q0 is false, the result is 3 if
        // started and the offset is under 30,000; otherwise frameDropPending is set and the result
        // is 5.
        if (!frameSink.Q0(base, presentationTimeUs, immediate, true)) {
            boolean shouldDrop1 = started && timeRange.a < 30000L;
            if (shouldDrop1) return 3;
            frameDropPending = true;
            return 5;
        }
        return 4;
    }

    public final boolean shouldHoldFrame(boolean z) {
        // With z set, mode 3, or a pending drop with no surface, clears the deadline and holds.
        // Otherwise the hold lasts only until elapsedRealtime reaches the armed deadline, which is
        // then cleared.
        if (z && (releaseMode == 3 || (frameDropPending && !hasSurface))) {
            deadlineTimeUs = TIME_UNSET;
            return true;
        } else if (deadlineTimeUs == TIME_UNSET) {
            return false;
        } else {
            if (SystemClock.elapsedRealtime() < deadlineTimeUs) {
                return true;
            }
            deadlineTimeUs = TIME_UNSET;
            return false;
        }
    }

    public final void setJoiningState(boolean z) {
        long j;
        joining = z;
        if (joiningTimeoutMs > 0) {
            j = SystemClock.elapsedRealtime() + joiningTimeoutMs;
        } else {
            j = TIME_UNSET;
        }
        deadlineTimeUs = j;
    }

    public final void enable() {
        started = true;
        enabledTimeMs = n44.N(SystemClock.elapsedRealtime());
        d74 tp = timestampProcessor;
        tp.d = true;
        tp.b();
        if (!tp.b) {
            a74 b = a74.a(tp.a);
            tp.c = b;
            tp.b = true;
        }
        if (tp.c != null) {
            tp.c.b();
        }
        tp.c(false);
    }

    public final void setMode(int mode) {
        // Mode 0 sets releaseMode to 1 and mode 1 sets it to 0. Mode 2 caps it at 2, and any other
        // mode throws.
        switch (mode) {
            case 0:
                releaseMode = 1;
                break;
            case 1:
                releaseMode = 0;
                break;
            case 2:
                releaseMode = Math.min(releaseMode, 2);
                break;
            default:
                throw new IllegalStateException();
        }
        timestampProcessor.b();
    }

    public final void setOutputSurface(Surface surface) {
        hasSurface = surface != null;
        frameDropPending = false;
        d74 tp = timestampProcessor;
        if (tp.e != surface) {
            tp.a();
            tp.e = surface;
            tp.c(true);
        }
        releaseMode = Math.min(releaseMode, 1);
    }

    public final void setPlaybackSpeed(float f) {
        mk.m(f > 0.0f);
        if (f == playbackSpeed) return;
        playbackSpeed = f;
        d74 tp = timestampProcessor;
        tp.h = f;
        tp.c(false);
    }
}
