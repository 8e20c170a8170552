/*
 * Wraps a suspend block together with an execution context, a buffer capacity and an overflow
 * policy. invoke collects the block: when capacity is -3 it tries to run the block in the caller's
 * context directly, or through collectOn when only non-dispatch context elements differ. Every
 * other case goes through runInScope with a producer lambda. create merges newly requested
 * settings with the stored ones and returns this when nothing changes. toString lists only the
 * settings that differ from their defaults.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class BufferedChannelFlow implements ChildFactory {

    public final ExecutionContext context;
    public final int capacity;
    public final BufferOverflowPolicy onBufferOverflow;
    public final SuspendBlock flow;

    public BufferedChannelFlow(final SuspendBlock flow, final ExecutionContext context, final int capacity, final BufferOverflowPolicy bufferOverflow2) {
        super();
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = bufferOverflow2;
        this.flow = flow;
    }

    @Override
    public final Object invoke(final ValueCollector collector, final SuspendContinuation continuation) {
        // The direct paths without a producer are tried only for capacity -3; any other capacity
        // falls through to runInScope.
        if (this.capacity == -3) {
            final ExecutionContext callerContext = continuation.getContext();
            final ExecutionContext ownContext = this.context;
            final ExecutionContext merged;
            // Whether the own context is plainly added to the caller's or merged through
            // ContextMerger.combine depends on folding it with SwitchLambda(1).
            if (!(Boolean) ownContext.fold(Boolean.FALSE, new SwitchLambda(1)))
                merged = callerContext.plus(ownContext);
            else
                merged = ContextMerger.combine(callerContext, ownContext, false);
            // When the merged context equals the caller's, the block runs on the caller's
            // continuation with no context switch.
            if (Intrinsics.areEqual(merged, callerContext)) {
                final Object result = this.flow.invoke(collector, (FlowContinuation) continuation);
                // The suspension marker is passed straight up; any other result completes as Unit.
                if (result == SuspendMarker.COROUTINE_SUSPENDED)
                    return result;
                return UnitValue.INSTANCE;
            }
            final ContextKeys key = ContextKeys.DISPATCH_KEY;
            // When the dispatch element is unchanged, the block is collected in the merged context
            // on the same dispatcher. The collector is wrapped in SafeCollectorWrapper unless it
            // is already a SafeFlowCollector.
            if (Intrinsics.areEqual(merged.get(key), callerContext.get(key))) {
                final ExecutionContext collectorContext = continuation.getContext();
                final ValueCollector target = !(collector instanceof SafeFlowCollector)
                        ? new SafeCollectorWrapper(collector, collectorContext)
                        : collector;
                final ProducerLambda producer = new ProducerLambda(this, null, 1);
                final Object result = RuntimeHelpers.collectOn(merged, target,
                        AppContextHolder2.threadContextElements(merged), producer, (BaseContinuation) continuation);
                if (result == SuspendMarker.COROUTINE_SUSPENDED)
                    return result;
                return UnitValue.INSTANCE;
            }
        }
        // Fallback for any capacity other than -3 or a dispatcher change: collection goes through
        // runInScope.
        final Object result = ThemisSdkUtils.runInScope(new LauncherDbSuspendLambda2(collector, this, null, 0), (BaseContinuation) continuation);
        if (result == SuspendMarker.COROUTINE_SUSPENDED)
            return result;
        return UnitValue.INSTANCE;
    }

    @Override
    public final SuspendBlock create(final ExecutionContext coroutineContext, int capacity, BufferOverflowPolicy newOverflow) {
        final ExecutionContext combined = coroutineContext.plus(this.context);
        final BufferOverflowPolicy suspend = BufferOverflowPolicy.SUSPEND;
        final BufferOverflowPolicy onBufferOverflow = this.onBufferOverflow;
        final int capacity2 = this.capacity;
        if (newOverflow == suspend) {
            if (capacity2 != -3) {
                if (capacity != -3) {
                    if (capacity2 != -2) {
                        if (capacity != -2) {
                            capacity += capacity2;
                            if (capacity < 0) {
                                capacity = Integer.MAX_VALUE;
                            }
                        }
                        else {
                            capacity = capacity2;
                        }
                    }
                }
                else {
                    capacity = capacity2;
                }
            }
            newOverflow = onBufferOverflow;
        }
        // Returns this when the context, capacity and policy are all unchanged, so repeated
        // identical calls build no new wrapper.
        if (Intrinsics.areEqual(combined, this.context) && capacity == capacity2 && newOverflow == onBufferOverflow) {
            return this;
        }
        return new BufferedChannelFlow(this.flow, combined, capacity, newOverflow);
    }

    /**
     * Lists only non-default settings: a context other than the empty one, a capacity other than
     * -3 and a policy other than SUSPEND. For example, capacity 2 with defaults otherwise gives
     * "BufferedChannelFlow[capacity=2]".
     */
    public final String argsToString() {
        final ArrayList list = new ArrayList(4);
        final EmptyExecutionContext emptyContext = EmptyExecutionContext.INSTANCE;
        final ExecutionContext context = this.context;
        if (context != emptyContext) {
            list.add("context=" + context);
        }
        final int capacity = this.capacity;
        if (capacity != -3) {
            list.add("capacity=" + capacity);
        }
        final BufferOverflowPolicy suspend = BufferOverflowPolicy.SUSPEND;
        final BufferOverflowPolicy onBufferOverflow = this.onBufferOverflow;
        if (onBufferOverflow != suspend) {
            list.add("onBufferOverflow=" + onBufferOverflow);
        }
        return this.getClass().getSimpleName() + "[" + IterableUtils.joinToString(list, ", ", null, null, null, 62) + "]";
    }

    @Override
    public final String toString() {
        // Shows the wrapped block, an arrow, then the non-default settings.
        return this.flow + " -> " + this.argsToString();
    }
}
