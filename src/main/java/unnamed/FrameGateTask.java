/*
 * Deferred task that reports a resumed frame gate to a shared sink, skipping any generation equal
 * to the last one recorded. The constructor fixes the branch to kind 0 and stores the generation,
 * arm reason, frame decision and document id. invoke reads them back and checks the reason, phase
 * and verdict against one shared GateCounter, then records the generation there. It then either
 * logs a drop when EventBus has no callback, or logs the details and passes the generation and
 * document id to that callback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.util.Log;

import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FrameGateTask implements Function0 {
    /**
     * Selects the branch in invoke; the only constructor sets it to 0.
     */
    public final int kind;
    public final int generation;
    public final Object target;
    public final int count;
    public final Object payload;

    /**
     * Kind 0: for a same-document host launch at the start verdict, logs and forwards the
     * resumed frame gate once per generation.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int generation = this.generation;
                String reason = (String) this.target;
                FrameDecision decision = (FrameDecision) this.payload;
                int document = this.count;
                // The counter is one static shared by every task, so the duplicate check spans all
                // instances; getClass only forces a NullPointerException if it is unset.
                GateCounter counter = EventBus.initialState;
                counter.getClass();
                Intrinsics.checkNotNullParameter(reason, "armReason");
                GatePhase effectivePhase = decision.verdict;
                if (reason.equals("host_launch")) {
                    GateState state = decision.phase;
                    if (state == GateState.SAME_DOCUMENT && effectivePhase == GatePhase.START && generation != counter.lastGeneration) {
                        // Stored before the sink check, so a generation dropped for lack of a
                        // callback is not retried: with lastGeneration 4, a task for generation 5
                        // passes and sets 5, and a second task for 5 is skipped.
                        counter.lastGeneration = generation;
                        SwitchLambda callback = EventBus.callback;
                        if (callback == null) {
                            Log.w("NshGame", "frame_gate:resumed_dropped:no_sink,gen=" + generation);
                            return Unit.INSTANCE;
                        }
                        // Locale.ROOT keeps the lowered enum names independent of the device
                        // locale.
                        String lowerCase = state.name().toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        String lowerCase2 = effectivePhase.name().toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                        StringBuilder builder = MiscUtils.buildMixedIntString(generation, document, "frame_gate:resumed:gen=", ",document=", ",arm=");
                        builder.append(reason);
                        builder.append(",phase=");
                        builder.append(lowerCase);
                        builder.append(",verdict=");
                        builder.append(lowerCase2);
                        String logMessage = builder.toString();
                        Log.i("NshGame", logMessage);
                        callback.invoke(generation, document);
                    }
                }
                return Unit.INSTANCE;
            default:
                // Kind 1, OkHttp's HTTP/2 push-data discard, has no creator; see DROPPED-CASES.md.
                throw new IllegalStateException("FrameGateTask kind " + this.kind);
        }
    }

    public FrameGateTask(int generation, String reason, FrameDecision frameDecision, int documentId) {
        this.kind = 0;
        this.generation = generation;
        this.target = reason;
        this.payload = frameDecision;
        this.count = documentId;
    }
}
