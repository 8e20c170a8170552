/*
 * resolve takes only a continuation; resolveWith adds a transaction mode and a two-argument block.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public interface ResultHandler2 extends SuspendExecutor
{
    Object resolve(final SuspendLambda continuation);

    Object resolveWith(final TransactionMode mode, final Function2 block, final SuspendLambda continuation);
}
