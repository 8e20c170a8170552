/*
 * Defers one of four actions chosen by kind and runs it in call(). The payload must have the type
 * that kind expects or the cast fails: kind 0 runs a Runnable and returns null, and every kind
 * from 3 up builds from a Context.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

public final class ActionCallable implements Callable {
    public final int kind;
    public final Object payload;

    public ActionCallable(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int i = this.kind;
        switch (i) {
            case 0:
                ((Runnable) this.payload).run();
                return null;
            case 1:
                return StreamDecoder.decode((ByteArrayInputStream) this.payload, null);
            case 2:
                return new SourceWrapper((AnimationComposition) this.payload);
            default:
                return ContextFactory.create((Context) this.payload);
        }
    }
}
