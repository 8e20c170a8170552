/*
 * Single-method mapping from one long time value to another.
 */
package unnamed;

public interface TimeConverter {
    long convert(long time);
}
