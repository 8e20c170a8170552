/*
 * Handles lifecycle events for a game session. It is bound as a three-argument function to a
 * GameSessionController receiver that holds the session state, sink and scope. Each event first
 * passes three filters. Events from a non-current session or generation are logged and ignored,
 * and events after cancellation or in a terminal phase are dropped. Once a stop has been sent,
 * only a matching "destroyed" does anything, and it completes the scope. Events that survive the
 * filters update SessionState, and a sent flag guards each outward notification (first frame,
 * ended, adapter error) so that repeats are skipped.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.util.Log;

import java.util.Map;
import kotlin.Unit;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

public final class GameEventHandler2 extends FunctionReference implements Function3 {
    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // The arguments arrive untyped as kind, session id and generation, and each must be
        // non-null.
        String kind = (String) p1;
        String sessionId = (String) p2;
        String generation = (String) p3;
        Intrinsics.checkNotNullParameter(kind, "p0");
        Intrinsics.checkNotNullParameter(sessionId, "p1");
        Intrinsics.checkNotNullParameter(generation, "p2");

        GameSessionController controller = (GameSessionController) this.receiver;
        if (!controller.session.isCurrent(sessionId, generation)) {
            Log.i("NshGame", "dradabex_event_ignored:kind=" + kind);
            return Unit.INSTANCE;
        }
        if (controller.request.cancellation.isCancelled() || controller.session.phase == SessionPhase.TERMINAL) {
            Log.i("NshGame", "dradabex_event_dropped:cancelled_or_terminal,kind=" + kind);
            return Unit.INSTANCE;
        }
        // After a stop request only the teardown confirmation matters, and all other kinds are
        // swallowed.
        if (controller.stopSent) {
            if (kind.equals("destroyed") && controller.session.matches(sessionId, generation)) {
                controller.scope.complete(Unit.INSTANCE);
            }
            return Unit.INSTANCE;
        }
        switch (kind) {
            case "first_frame": {
                SessionState session = controller.session;
                RenderSource source = RenderSource.CONTAINER_RENDERED;
                // The time comes from the controller's clock function rather than directly from
                // the system.
                long now = ((Number) controller.clock.invoke()).longValue();
                FirstFrameEvent event = null;
                SessionPhase phase = session.phase;
                if (phase != SessionPhase.TERMINAL && !session.firstFrameSent) {
                    // While dispatching, the first frame is parked in pendingFirstFrame together
                    // with its time instead of being sent. Only the earliest such frame is kept.
                    if (phase == SessionPhase.DISPATCHING) {
                        if (session.pendingFirstFrame == null) {
                            Long nowValue = now;
                            session.pendingFirstFrame = new Pair(source, nowValue);
                        }
                    } else {
                        session.firstFrameSent = true;
                        // Elapsed time is clamped at zero. For example, a start of 5,000 and a now
                        // of 4,990 give 0 rather than -10.
                        long elapsed = now - session.startTimeMs;
                        event = new FirstFrameEvent(session.base, source, elapsed < 0L ? 0L : elapsed);
                    }
                }

                if (event != null) {
                    Log.i("NshGame", "dradabex_first_frame:source=" + event.source + ",underlying=bootstrap_complete,at_ms=" + event.atMs);
                    controller.sink.onFirstFrame(event);
                }
                return Unit.INSTANCE;
            }
            case "destroyed": {
                // The scope completes for any matching destroy, even a repeat. The ended event
                // below is sent only for the first one.
                if (controller.session.matches(sessionId, generation)) {
                    controller.scope.complete(Unit.INSTANCE);
                }

                SessionState session = controller.session;
                EndedEvent event = null;
                if (session.matches(sessionId, generation) && !session.destroySent) {
                    session.destroySent = true;
                    session.phase = SessionPhase.TERMINAL;
                    event = new EndedEvent(session.base, false);
                }

                if (event != null) {
                    controller.sink.onEnded(event);
                    // The controller is released only after the sink has been told the session
                    // ended.
                    controller.release();
                }
                return Unit.INSTANCE;
            }
            case "start_failed":
            case "load_failed": {
                SessionState session = controller.session;
                Map details = MapsKt.mapOf(new Pair("reason", kind));
                AdapterError event = null;
                // The check and the flag update run under the session lock, so two failures going
                // through this block cannot both pass the rejectSent test.
                synchronized (session) {
                    if (session.isCurrent(sessionId, generation)) {
                        SessionPhase phase = session.phase;
                        // Only a live or dispatching session can be rejected. Both failure kinds
                        // map to one launch_rejected error whose details name the kind.
                        if ((phase == SessionPhase.LIVE || phase == SessionPhase.DISPATCHING) && !session.rejectSent) {
                            session.rejectSent = true;
                            session.phase = SessionPhase.TERMINAL;
                            event = new AdapterError(session.base, "launch_rejected", details, true);
                        }
                    }
                }

                // The sink call, the stop request and the release happen outside the lock, in that
                // order.
                if (event != null) {
                    controller.sink.onAdapterError(event);
                    controller.requestStop();
                    controller.release();
                }
                return Unit.INSTANCE;
            }
            default: {
                return Unit.INSTANCE;
            }
        }
    }

    public GameEventHandler2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

}
