/*
 * Creates a SuspendBlock from a context, a capacity and an overflow policy.
 */
package unnamed;

public interface ChildFactory extends SuspendBlock
{
    SuspendBlock create(final CoroutineContext_1 context, final int capacity, final OverflowPolicy overflowPolicy);
}
