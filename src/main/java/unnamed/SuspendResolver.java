/*
 * Callback that answers whether a runtime is installed. report builds a fresh resolver for each
 * call, loads it with the reported value and the result callback, and runs its body at once. The
 * body takes the reported name, or the fallback when that name is empty, asks the owner's state
 * store and passes the answer to the callback. Both mode values lead through the same steps.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class SuspendResolver extends SuspendLambda implements ReportCallback {
    public final WebglHostHandler owner;
    public final String fallback;
    /**
     * callback and text are set by report just before invokeSuspend runs; on the instance that
     * receives report they stay null.
     */
    public ResultForwarder callback;
    public String text;
    public final int mode;

    /**
     * mode chooses the branch taken in report and invokeSuspend, and the constructor leaves text
     * and callback unset.
     */
    public SuspendResolver(WebglHostHandler owner, String fallback, RuntimeLoadCoroutine continuation, int mode) {
        // The launch's RuntimeLoadCoroutine is no continuation; the body runs synchronously and
        // resumes nothing.
        super(5, null);
        this.mode = mode;
        this.owner = owner;
        this.fallback = fallback;
    }

    @Override
    public final void report(Object value, String key, String detail, ResultForwarder callback, RuntimeLoadCoroutine continuation) {
        // The reported value must be a String; any other type fails with ClassCastException, and a
        // null value later fails at text.length().
        switch (this.mode) {
            case 0: {
                SuspendResolver resolver = new SuspendResolver(this.owner, this.fallback, continuation, 0);
                resolver.text = (String) value;
                resolver.callback = callback;
                resolver.invokeSuspend(Unit.INSTANCE);
                return;
            }
            default: {
                SuspendResolver resolver = new SuspendResolver(this.owner, this.fallback, continuation, 1);
                resolver.text = (String) value;
                resolver.callback = callback;
                resolver.invokeSuspend(Unit.INSTANCE);
                return;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // On the path through report the result passed in is always Unit, so this call
                // never throws there.
                ResultKt.throwOnFailure(result);
                String name;
                // An empty name selects the fallback: with text "" and fallback "x", the store is
                // asked isRuntimeInstalled("x").
                if (text.length() != 0) {
                    name = text;
                } else {
                    name = fallback;
                }

                ResultForwarder resultForwarder = callback;
                // The callback always receives null as its second argument here.
                resultForwarder.invoke(owner.stateStore.isRuntimeInstalled(name), null);
                return Unit.INSTANCE;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                String name;
                if (text.length() != 0) {
                    name = text;
                } else {
                    name = fallback;
                }

                ResultForwarder resultForwarder = callback;
                resultForwarder.invoke(owner.stateStore.isRuntimeInstalled(name), null);
                return Unit.INSTANCE;
            }
        }
    }
}
