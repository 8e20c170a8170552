package unnamed;

public interface ResultHandler2 extends SuspendExecutor
{
    /**
     * Both methods take the continuation as their last parameter.
     */
    Object resolve(final fo3 continuation);

    Object resolveWith(final TransactionMode mode, final gy0 block, final fo3 continuation);
}
