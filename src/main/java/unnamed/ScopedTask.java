/*
 * Abstract MediaUtils subclass that declares no members of its own.
 */
package unnamed;

public abstract class ScopedTask extends MediaUtils {
}
