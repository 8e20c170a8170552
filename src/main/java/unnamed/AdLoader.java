/*
 * Declares a closeable loader whose suspending load takes a boolean flag and a two-argument
 * callback.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface AdLoader extends AutoCloseable {

    Object load(boolean flag, Function2 callback, Continuation continuation);

}
