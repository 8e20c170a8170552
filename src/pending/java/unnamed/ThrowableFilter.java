/*
 * A predicate that decides from a Throwable and is also a ReleasableHandle.
 */
package unnamed;

public interface ThrowableFilter extends ReleasableHandle {
   boolean test(Throwable cause);
}
