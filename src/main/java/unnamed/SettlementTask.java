/*
 * Settles a heartbeat session when it ends, for one credential. If the credential matches the
 * tracker's source, it closes the foreground tracker. If it matches the controller's profile, it
 * closes the controller's pending window and segment. When a pending window existed and started no
 * later than the current clock time, the callback receives its elapsed duration and an optional
 * foreground time. The controller's cycle is run with 6 at the end whether or not anything
 * matched.
 */
package unnamed;

import com.taptap.lite.telemetry.TelemetryNative;

import java.util.function.Consumer;

public final class SettlementTask implements Runnable {

  public final HeartbeatClient session;
  public final long startTime;
  public final AuthCredential clock;
  public final HeartbeatEndReason state;
  public final long endTime;
  public final int reason;
  public final Consumer callback;

  public SettlementTask(
      HeartbeatClient session,
      long startTime,
      AuthCredential clock,
      HeartbeatEndReason state,
      long endTime,
      int reason,
      Consumer callback) {
    this.session = session;
    this.startTime = startTime;
    this.clock = clock;
    this.state = state;
    this.endTime = endTime;
    this.reason = reason;
    this.callback = callback;
  }

  @Override
  public final void run() {
    HeartbeatClient session = this.session;
    long startTime = this.startTime;
    AuthCredential clock = this.clock;
    HeartbeatEndReason state = this.state;
    long endTime = this.endTime;
    int reason = this.reason;
    Consumer callback = this.callback;
    session.timeline.advanceTo(startTime);
    PlaybackTracker tracker = session.foregroundTracker;
    long now = session.timeline.currentTime;
    boolean matches = clock.matchesCredential(tracker.source);
    TimeValuePair result = null;
    if (matches) {
      if (tracker.listener != null) {
        // lastTime never moves backwards, so the end event uses the later of the stored time and
        // now.
        tracker.lastTime = Math.max(tracker.lastTime, now);
        tracker.emit("end", state, tracker.lastTime, endTime);
      }
      tracker.started = true;
      tracker.listener = null;
      // The reset happens even when no listener was attached, so the tracker ends in the same
      // state either way.
      tracker.segmentStart = -1L;
    }

    HeartbeatSession controller = session.controller;
    if (clock.matchesCredential(controller.profile)) {
      long elapsed = controller.clock.currentTime;
      controller.clock.getClass();
      long currentTimeMillis = System.currentTimeMillis();
      PendingWindow pending = controller.window;
      // The window is taken and cleared up front, so it is used up even when elapsed is earlier
      // than its start and no result is made.
      controller.window = null;
      if (pending != null) {
        long pendingStart = pending.startTime;
        if (elapsed >= pendingStart) {
          long duration = elapsed - pendingStart;
          Long foreground = null;
          if (pending.counting) {
            TelemetrySegment segment = controller.secondarySegment;
            if (segment != null && !segment.isClosed()) {
              try {
                long base = pending.accumulatedMs;
                TelemetrySegment current = controller.secondarySegment;
                long[] values = new long[13];
                String[] messages = new String[1];
                long handle = current.handle;
                TelemetrySegment.checkResult(
                    TelemetryNative.info(handle, elapsed, values, messages), "foreground projection");
                // Only accept the projected foreground time if it fits in the elapsed window
                long projected = base + values[9];
                // For example, a base of 2000 plus a values[9] of 3000 gives 5000. That is kept
                // for a 6000 window but dropped for a 4000 one, which leaves foreground null.
                if (projected <= duration) {
                  foreground = projected;
                }
              } catch (RuntimeException e) {
                // A failed native query loses only the foreground figure; the duration is still
                // reported.
                controller.metrics.recordEvent("game_settlement_foreground_unavailable");
              }
            }
          }
          result = new TimeValuePair(duration, foreground);
        }
      }

      TelemetrySegment segment = controller.secondarySegment;
      // A reason of 0 is passed to freezeSegment as 6. The controller is reset only when there is
      // no open segment or freezeSegment returns true; otherwise the segment and profile stay in
      // place.
      if (segment == null
          || segment.isClosed()
          || controller.freezeSegment(
              controller.secondarySegment, elapsed, currentTimeMillis, reason == 0 ? 6 : reason)) {
        controller.secondarySegment = null;
        controller.profile = null;
        controller.deferredMode = 0;
        controller.accumulateHidden(elapsed);
        controller.lifecycle = 3;
      }
      controller.runCycle(6);
    }

    if (result != null && callback != null) {
      callback.accept(result);
    }

    session.controller.runCycle(6);
  }
}
