/*
 * Reports to a forwarder whether a string passes both an optional gate and the launcher's bridge
 * check. report() copies the shared gate, flag, launcher and credential into a fresh instance,
 * stores the input string and forwarder on it, and runs its body at once. The body tests the
 * BooleanSupplier and raises the shared flag when the gate refuses. Otherwise it asks
 * transform.bridge, using defaults.launchId in place of an empty input.
 */
package unnamed;

import java.util.function.BooleanSupplier;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * 带条件检查的回调
 */
public final class ConditionalCallback extends SuspendLambda implements ReportCallback {
    public final BooleanSupplier condition;
    public final BooleanHolder flag;
    public final WebglRuntimeLauncher transform;
    public final AuthCredential defaults;

    public ConditionalCallback(BooleanSupplier condition, BooleanHolder flag, WebglRuntimeLauncher transform, AuthCredential defaults, RuntimeLoadCoroutine completion) {
        // report() runs the instance at once and never suspends, so no continuation resumes it
        // (the launch coroutine it names is no Continuation).
        super(5, null);
        this.condition = condition;
        this.flag = flag;
        this.transform = transform;
        this.defaults = defaults;
    }

    public String input;
    public ResultForwarder callback;

    @Override
    public final void report(Object obj, String first, String second, ResultForwarder forwarder, RuntimeLoadCoroutine continuation) {
        String value = (String) obj;
        WebglRuntimeLauncher launcher = this.transform;
        AuthCredential credential = this.defaults;
        // A fresh instance per report keeps each call's input and callback on their own object, so
        // calls through one shared instance never overwrite each other.
        ConditionalCallback next = new ConditionalCallback(this.condition, this.flag, launcher, credential, continuation);
        next.input = value;
        next.callback = forwarder;
        next.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String value = this.input;
        ResultForwarder forwarder = this.callback;
        BooleanSupplier booleanSupplier = this.condition;
        // A null condition counts as allowed.
        boolean allowed = booleanSupplier == null || booleanSupplier.getAsBoolean();
        if (!allowed) {
            this.flag.value = true;
        }
        // The && short-circuits, so a refused gate forwards false without calling the bridge. For
        // example, an empty input with the gate open asks the bridge about defaults.launchId
        // instead.
        forwarder.invoke(Boolean.valueOf(allowed && ((Boolean) this.transform.bridge.invoke(value.length() == 0 ? this.defaults.launchId : value)).booleanValue()), null);
        return Unit.INSTANCE;
    }
}
