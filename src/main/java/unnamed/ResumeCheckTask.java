/*
 * Polls on `ResumeRetry.handler` until a resumed game is actually drawing, then calls `onResumed`.
 * Each run first returns if its token is no longer current, and stops the chain if the activity,
 * game handle, view or app id no longer match. It then checks window focus, visibility,
 * attachment, the PLAYING state and a positive finite frame rate. Two such checks in a row record
 * `resumeKey` and fire the callback. Otherwise it reposts itself every 400 ms until 30 attempts
 * have passed. `stableFrames` and `attempts` are mutable holders that carry counts across reposts
 * of the same task.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.event.HostState;

import java.util.Arrays;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class ResumeCheckTask implements Runnable {
    /**
     * Compared with ResumeRetry.currentToken on every run; once they differ, this task does
     * nothing.
     */
    public final int token;
    public final TJGameHandle gameHandle;
    public final String appId;
    /**
     * Number of rendering checks in a row; any failed check resets it to zero.
     */
    public final SerializableInt stableFrames;
    /**
     * Needs at least two elements, since each check zeroes indexes 0 and 1 before the host fills
     * it.
     */
    public final double[] frameRate;
    public final String resumeKey;
    public final LazyValueFactory onResumed;
    /**
     * Counts checks that did not yet see two stable frames; reaching 30 ends the polling.
     */
    public final SerializableInt attempts;
    public final Activity activity;
    public final Host host;

    public ResumeCheckTask(int token, TJGameHandle gameHandle, String appId, SerializableInt stableFrames, double[] frameRate, String resumeKey, LazyValueFactory onResumed, SerializableInt attempts, Activity activity, Host host) {
        this.token = token;
        this.gameHandle = gameHandle;
        this.appId = appId;
        this.stableFrames = stableFrames;
        this.frameRate = frameRate;
        this.resumeKey = resumeKey;
        this.onResumed = onResumed;
        this.attempts = attempts;
        this.activity = activity;
        this.host = host;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object stillCurrent;
        Object rendering;
        // Returns without finishing or reposting, so a superseded chain just stops.
        if (this.token != ResumeRetry.currentToken) {
            return;
        }
        try {
            // All seven conditions must hold; an exception thrown by any of them becomes a failure
            // result.
            stillCurrent = Boolean.valueOf((this.activity.isFinishing() || this.activity.isDestroyed() || DialogHost.currentActivity() != this.activity || TJGameHandle.getInstance() != this.gameHandle || this.gameHandle.getGameView() != this.host || !Intrinsics.areEqual(this.gameHandle.getAppId(), this.appId) || this.host.getCurrentActivity() != this.activity) ? false : true);
        } catch (Throwable th) {
            stillCurrent = ResultKt.createFailure(th);
        }
        // A failure result counts as not current, the same as false.
        if (!(stillCurrent instanceof Failure ? false : ((Boolean) stillCurrent).booleanValue())) {
            StringBuilder sb = new StringBuilder();
            sb.append("native_resume_skipped:instance,id_match=");
            sb.append(Intrinsics.areEqual(this.gameHandle.getAppId(), this.appId));
            Log.d("NshGame", sb.toString());
            ResumeRetry.finish();
            return;
        }
        try {
            boolean ready;
            if (this.activity.hasWindowFocus() && this.host.isShown() && this.host.isAttachedToWindow() && this.gameHandle.getCurrentState() == HostState.PLAYING) {
                // Zeroing first means a host that writes nothing leaves 0, which fails the
                // positive test below.
                Arrays.fill(this.frameRate, 0, 2, 0.0d);
                this.host.getFrameRate(this.frameRate);
                // frame rate must be finite and positive
                ready = Math.abs(this.frameRate[0]) <= Double.MAX_VALUE && this.frameRate[0] > 0.0d;
            } else {
                ready = false;
            }
            rendering = Boolean.valueOf(ready);
        } catch (Throwable th) {
            rendering = ResultKt.createFailure(th);
        }
        boolean booleanValue = rendering instanceof Failure ? false : ((Boolean) rendering).booleanValue();
        SerializableInt serializableInt = this.stableFrames;
        // Example: checks true, true give 1 then 2 and fire; true, false, true give 1, 0, 1 and
        // keep polling.
        serializableInt.value = booleanValue ? serializableInt.value + 1 : 0;
        if (serializableInt.value >= 2) {
            Handler handler = ResumeRetry.handler;
            // lastResumeKey is recorded and finish called before onResumed runs, so the callback
            // sees the finished state.
            ResumeRetry.lastResumeKey = this.resumeKey;
            ResumeRetry.finish();
            this.onResumed.invoke();
            return;
        }
        SerializableInt serializableInt2 = this.attempts;
        int i = serializableInt2.value + 1;
        serializableInt2.value = i;
        // The first unsuccessful run makes attempts 1. The 30th makes it 30 and stops, so there
        // are at most 29 reposts, about 11.6 s after the first run.
        if (i < 30) {
            ResumeRetry.handler.postDelayed(this, 400L);
            return;
        }
        // The expiry log records the last frame rate, game state and focus, which show which check
        // kept failing.
        StringBuilder sb2 = new StringBuilder();
        sb2.append("native_resume_expired:fps=");
        sb2.append(this.frameRate[0]);
        sb2.append(",state=");
        sb2.append(this.gameHandle.getCurrentState());
        sb2.append(",focus=");
        sb2.append(this.activity.hasWindowFocus());
        Log.d("NshGame", sb2.toString());
        ResumeRetry.finish();
    }
}
