/*
 * Runs one pipeline step synchronously. report casts its input to a String and builds a new kind-1
 * PipelineCoroutine holding that text and the given ResultForwarder, then calls invokeSuspend on
 * it at once. invokeSuspend uses the input text, or the AuthCredential's launchId when the text is
 * empty, and passes it to the WebglRuntimeLauncher's bridge. It forwards the bridge's result to
 * the sink. Both switches have only a default branch, so every kind takes the same path.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;

public final class PipelineCoroutine implements ReportCallback {
    public final int kind;
    public final Object source;
    public final Object holder;
    public String text;
    public ResultForwarder resultSink;

    public PipelineCoroutine(Object source, Object holder, RuntimeLoadCoroutine completion, int kind) {
        this.kind = kind;
        this.source = source;
        this.holder = holder;
    }

    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            default:
                ResultKt.throwOnFailure(result);
                this.resultSink.invoke(((WebglRuntimeLauncher) this.source).bridge.invoke(this.text.length() == 0 ? ((AuthCredential) this.holder).launchId : this.text), null);
                break;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void report(Object input, String label, String detail, ResultForwarder resultForwarder, RuntimeLoadCoroutine runtimeLoadCoroutine) {
        PipelineCoroutine coroutine;
        String inputText = (String) input;
        switch (this.kind) {
            default:
                coroutine = new PipelineCoroutine((WebglRuntimeLauncher) this.source, (AuthCredential) this.holder, runtimeLoadCoroutine, 1);
                break;
        }
        // text and resultSink must be set before invokeSuspend, which dereferences both.
        coroutine.text = inputText;
        coroutine.resultSink = resultForwarder;
        coroutine.invokeSuspend(Unit.INSTANCE);
    }
}
