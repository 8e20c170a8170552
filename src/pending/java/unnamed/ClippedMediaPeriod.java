/*
 * Wraps a media period and clips it to the window from startUs to endUs, where an endUs of
 * Long.MIN_VALUE means no end. Track selection and seeks go through to the wrapped period, and the
 * positions they return are clamped into the window. Load and buffered positions at or past the
 * end are reported as Long.MIN_VALUE, the end-of-source value. Method o registers this object as
 * the wrapped period's callback, so prepared and continue-loading events pass through here before
 * being forwarded. A pending seek position, set at construction or by track selection, is reported
 * once from n as a discontinuity, and the vz stream wrappers carry a flag that a seek clears.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ClippedMediaPeriod implements wa2, MediaPeriodCallback {
    public MediaPeriodCallback callback;

    /**
     * While set, onPrepared is not forwarded and h throws this error.
     */
    public yz loadError;
    public final wa2 mediaPeriod;

    /**
     * Position to report from n as a discontinuity; the sentinel -9223372036854775807L means there
     * is none.
     */
    public long pendingSeekPositionUs;
    public boolean pendingDiscontinuity;
    public boolean released;
    public vz[] sampleStreams;
    public long startUs;
    public long endUs;
    /**
     * Last discontinuity position reported from n, kept so the same clamped value is not reported
     * twice.
     */
    public long lastSeekPositionUs;

    public ClippedMediaPeriod(wa2 mediaPeriod, boolean enableInitialDiscontinuity, long startUs,
            long endUs, int disabledTextTrackIndex) {
        this.mediaPeriod = mediaPeriod;
        this.sampleStreams = new vz[0];
        // With the initial discontinuity enabled, startUs becomes pending, so the first n call
        // reports it.
        this.pendingSeekPositionUs = enableInitialDiscontinuity ? startUs : -9223372036854775807L;
        this.lastSeekPositionUs = -9223372036854775807L;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public final long s() {
        long nextLoadPositionUs = this.mediaPeriod.s();
        // Example with endUs 10000000: an inner value of 12000000 gives Long.MIN_VALUE, while
        // 8000000 is returned unchanged.
        if (nextLoadPositionUs == Long.MIN_VALUE || (this.endUs != Long.MIN_VALUE && nextLoadPositionUs >= this.endUs)) {
            return Long.MIN_VALUE;
        }
        return nextLoadPositionUs;
    }

    @Override
    public final void u(long positionUs, boolean toKeyframe) {
        this.mediaPeriod.u(positionUs, toKeyframe);
    }

    @Override
    public final long n() {
        // Setting pendingDiscontinuity first makes isPendingInitialSeek false, so the recursive
        // call reads the inner period once; if it has nothing new, the pending position j is
        // returned.
        if (isPendingInitialSeek()) {
            this.pendingDiscontinuity = true;
            long j = this.pendingSeekPositionUs;
            this.pendingSeekPositionUs = -9223372036854775807L;
            this.lastSeekPositionUs = j;
            long readDiscontinuity = n();
            return readDiscontinuity != -9223372036854775807L ? readDiscontinuity : j;
        }
        long readDiscontinuity2 = this.mediaPeriod.n();
        if (readDiscontinuity2 == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        long j2 = this.startUs;
        long j3 = this.endUs;
        // Example with startUs 2000000 and endUs 5000000: an inner 1000000 becomes 2000000 and an
        // inner 7000000 becomes 5000000.
        long max = Math.max(readDiscontinuity2, j2);
        if (j3 != Long.MIN_VALUE) {
            max = Math.min(max, j3);
        }
        // A clamped value equal to the last report, such as two inner positions both past the end,
        // is suppressed.
        if (max == this.lastSeekPositionUs) {
            return -9223372036854775807L;
        }
        this.lastSeekPositionUs = max;
        return max;
    }

    @Override
    public final void d() {
        this.released = true;
        this.mediaPeriod.d();
    }

    @Override
    public final void onPrepared(wa2 mediaPeriod) {
        if (this.loadError != null) {
            return;
        }
        this.callback.onPrepared(this);
    }

    @Override
    public final long e() {
        long bufferedPositionUs = this.mediaPeriod.e();
        if (bufferedPositionUs != Long.MIN_VALUE && (this.endUs == Long.MIN_VALUE || bufferedPositionUs < this.endUs)) {
            return bufferedPositionUs;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final long f(long positionUs, kc3 seekParameters) {
        // A seek to exactly the clip start returns startUs without asking the inner period.
        if (positionUs == this.startUs) {
            return this.startUs;
        }
        // Bound a is capped at the distance back to startUs and b at the distance to endUs; for
        // example, with startUs 1000000 and positionUs 1300000, an a of 500000 becomes 300000.
        long k = Constants.constrain(seekParameters.a, 0L, positionUs - this.startUs);
        long k2 = Constants.constrain(seekParameters.b, 0L,
                this.endUs == Long.MIN_VALUE ? Long.MAX_VALUE : this.endUs - positionUs);
        // The caller's object is passed on unchanged unless a bound had to be capped.
        if (k != seekParameters.a || k2 != seekParameters.b) {
            seekParameters = new kc3(k, k2);
        }
        return this.mediaPeriod.f(positionUs, seekParameters);
    }

    @Override // unnamed.SequenceableLoaderListener
    public final void onContinueLoadingRequested(nd3 sequenceableLoader) {
        this.callback.onContinueLoadingRequested(this);
    }

    public final boolean isPendingInitialSeek() {
        return this.pendingSeekPositionUs != -9223372036854775807L && !this.pendingDiscontinuity;
    }

    @Override
    public final void h() {
        try {
            if (this.loadError != null) {
                // rethrowUnchecked lets a checked throwable from here or from the inner period
                // leave without a throws clause.
                throw this.loadError;
            }
            this.mediaPeriod.h();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final long c(nq0[] selections, boolean[] mayRetainStreamFlags,
            ga3[] stream, boolean[] streamResetFlags, long positionUs) {
        // Each vz wrapper is unwrapped to its inner stream a, because the inner period works with
        // its own streams.
        this.sampleStreams = new vz[stream.length];
        ga3[] streamArr = new ga3[stream.length];
        int i = 0;
        while (true) {
            if (i >= stream.length) {
                break;
            }
            this.sampleStreams[i] = (vz) stream[i];
            streamArr[i] = this.sampleStreams[i] != null ? this.sampleStreams[i].a : null;
            i++;
        }
        // The inner period may replace, clear or fill entries of streamArr, and the loop below
        // compares against them.
        long selectTracks = this.mediaPeriod.c(selections, mayRetainStreamFlags, streamArr, streamResetFlags, positionUs);
        long j = this.endUs;
        long max = Math.max(selectTracks, positionUs);
        if (j != Long.MIN_VALUE) {
            max = Math.min(max, j);
        }
        boolean z2 = false;
        for (int i2 = 0; i2 < stream.length; i2++) {
            if (streamArr[i2] == null) {
                this.sampleStreams[i2] = null;
            } else if (this.sampleStreams[i2] == null || this.sampleStreams[i2].a != streamArr[i2]) {
                // Decide whether the new stream has to report a discontinuity first
                boolean z = false;
                if (isPendingInitialSeek()) {
                    // A new stream must report a discontinuity if the inner period started earlier
                    // than requested, or, at a nonzero start, if its format's samples are not all
                    // sync samples.
                    if (selectTracks < positionUs) {
                        z = true;
                    } else if (selectTracks != 0L && selections[i2] != null) {
                        TrackFormat format = selections[i2].n();
                        z = !FormatChecks.allSamplesAreSync(format.mimeType, format.codecs);
                    }
                }
                this.sampleStreams[i2] = new vz(this, Objects.requireNonNull(streamArr[i2]), z);
                z2 |= z;
            }
            // The caller's array receives the wrappers, or null where the inner period has no
            // stream.
            stream[i2] = this.sampleStreams[i2];
        }
        // The clamped start stays pending only if some new stream needs a discontinuity; otherwise
        // the pending position is cleared.
        this.pendingSeekPositionUs = z2 ? max : -9223372036854775807L;
        // After release, pendingDiscontinuity stays true, so isPendingInitialSeek cannot report a
        // pending seek again.
        if (this.released) {
            this.pendingDiscontinuity = true;
        }
        return max;
    }

    @Override
    public final TrackGroupArray p() {
        return this.mediaPeriod.p();
    }

    @Override
    public final List l(ArrayList arrayList) {
        return this.mediaPeriod.l(arrayList);
    }

    @Override
    public final void o(MediaPeriodCallback callback, long positionUs) {
        this.callback = callback;
        // Passing this instead of the caller's callback routes the inner period's events through
        // onPrepared and onContinueLoadingRequested.
        this.mediaPeriod.o(this, positionUs);
    }

    @Override
    public final long i(long positionUs) {
        // A seek cancels any pending discontinuity and clears each wrapper's c flag before seeking
        // the inner period, whose result is clamped like the other positions.
        this.pendingSeekPositionUs = -9223372036854775807L;
        for (vz clippingSampleStream : this.sampleStreams) {
            if (clippingSampleStream != null) {
                clippingSampleStream.c = false;
            }
        }
        long seekToUs = this.mediaPeriod.i(positionUs);
        long j = this.startUs;
        long j2 = this.endUs;
        long max = Math.max(seekToUs, j);
        if (j2 != Long.MIN_VALUE) {
            max = Math.min(max, j2);
        }
        return max;
    }

    @Override
    public final boolean r(TimingSnapshot timingSnapshot) {
        return this.mediaPeriod.r(timingSnapshot);
    }

    @Override
    public final boolean j() {
        return this.mediaPeriod.j();
    }

    @Override
    public final void x(long positionUs) {
        this.mediaPeriod.x(positionUs);
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
