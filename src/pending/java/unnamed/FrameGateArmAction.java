package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Arms the frame gate. Each arm raises the generation and resets every host's white-screen fields.
 */
public final class FrameGateArmAction implements Function0 {
    public final boolean force;
    public final String reason;

    public FrameGateArmAction(boolean force, String reason) {
        this.force = force;
        this.reason = reason;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        GameTaskRunnable tick = MainThreadDispatcher.tickRunnable;
        Handler handler = MainThreadDispatcher.mainHandler;
        boolean armed = MainThreadDispatcher.ready;
        String str = this.reason;
        // Already armed and not forced: the call only logs.
        if (armed && !this.force) {
            Log.i("NshGame", "frame_gate:armed_ignored:gen=" + MainThreadDispatcher.pendingCount + ",reason=" + str);
            return Unit.INSTANCE;
        }
        MainThreadDispatcher.pendingCount++;
        MainThreadDispatcher.nextId = 0;
        MainThreadDispatcher.pendingText = str;
        MainThreadDispatcher.ready = true;
        // Removing the tick before posting it again leaves at most one pending tick from this
        // action.
        handler.removeCallbacks(tick);
        int gen = MainThreadDispatcher.pendingCount;
        ArrayList hosts = MainThreadDispatcher.getHosts();
        int size = hosts.size();
        int index = 0;
        while (index < size) {
            GameWebViewImpl host = (GameWebViewImpl) hosts.get(index);
            index++;
            // Every host records the new generation and the current monitor values as its last
            // trigger state.
            host.whiteScreenRecoveryGeneration = gen;
            host.whiteScreenRecoveredAfterFrameGateArm = true;
            host.whiteScreenRecoveredAfterPageFinish = false;
            host.whiteScreenLastTrigger = str;
            host.whiteScreenLastScrollX = host.whiteScreenMonitorScrollX;
            host.whiteScreenLastGeneration = SequenceCounter.counter.get();
            host.whiteScreenLastUrl = host.whiteScreenMonitorUrl;
        }
        Log.i("NshGame", "frame_gate:armed:gen=" + gen + ",reason=" + str + ",hosts=" + hosts.size() + ",window_ms=12000,tick_ms=400");
        // The first tick runs 400 ms after arming. The numbers in the log are fixed text.
        handler.postDelayed(tick, 400L);
        return Unit.INSTANCE;
    }
}
