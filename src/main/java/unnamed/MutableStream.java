/*
 * Interface that combines three others and declares no members of its own.
 */
package unnamed;

public interface MutableStream extends ImageFormatHandler, SuspendBlock, ValueCollector {
}
