package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * report() builds a fresh instance of the same kind for each call and runs its body synchronously.
 */
public final class PipelineCoroutine extends ContinuationImpl implements ReportCallback {
    public final int kind;
    public final Object source;
    public final Object holder;
    public String text;
    public ResultForwarder resultSink;

    public PipelineCoroutine(Object source, Object holder, RuntimeLoadCoroutine completion, int kind) {
        super(5, completion);
        this.kind = kind;
        this.source = source;
        this.holder = holder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (this.kind) {
            case 0:
                ResultKt.i0(result);
                String expected = (String) this.source;
                // An empty text falls back to the expected value
                this.resultSink.invoke(Intrinsics.areEqual(this.text.length() != 0 ? this.text : expected, expected) && ((Boolean) ((MultiActionFunction) ((CameraManagerBase) this.holder).predicate).invoke(expected)).booleanValue(), null);
                break;
            default:
                ResultKt.i0(result);
                // An empty text is replaced by the credential's launchId before it reaches the
                // bridge.
                this.resultSink.invoke(((MiniAppLauncher2) this.source).bridge.invoke(this.text.length() == 0 ? ((AuthCredential) this.holder).launchId : this.text), null);
                break;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void report(Object input, String label, String detail, ResultForwarder resultForwarder, RuntimeLoadCoroutine runtimeLoadCoroutine) {
        PipelineCoroutine coroutine;
        String inputText = (String) input;
        switch (this.kind) {
            case 0:
                coroutine = new PipelineCoroutine((String) this.source, (CameraManagerBase) this.holder, runtimeLoadCoroutine, 0);
                break;
            default:
                coroutine = new PipelineCoroutine((MiniAppLauncher2) this.source, (AuthCredential) this.holder, runtimeLoadCoroutine, 1);
                break;
        }
        // text must be non-null, because invokeSuspend calls length() on it.
        coroutine.text = inputText;
        coroutine.resultSink = resultForwarder;
        coroutine.invokeSuspend(Unit.INSTANCE);
    }
}
