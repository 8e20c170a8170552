/*
 * Adds no members to CoroutineJob; it only names a narrower type.
 */
package unnamed;

public interface ExtendedListener extends CoroutineJob
{
}
