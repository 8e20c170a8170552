/*
 * A job handle whose value can be read directly or resolved with a ContinuationImpl.
 */
package unnamed;

public interface ValueProvider extends JobHandle {
    Object getValue();

    Object resolve(ContinuationImpl continuationImpl);
}
