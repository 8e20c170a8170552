/*
 * Abstract config base whose subclasses supply an Executor and implement close. The static block
 * throws during class initialization if BaseConfig.KEY is null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class ExecutorDispatcher2 extends BaseConfig implements Closeable, AutoCloseable {
    public abstract Executor getExecutor();

    static {
        Intrinsics.checkNotNullParameter(BaseConfig.KEY, "baseKey");
    }
}
