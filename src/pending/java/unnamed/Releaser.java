/*
 * Releases each AdResult passed to handle by calling its release method.
 */
package unnamed;

public final class Releaser implements ResultHandler3 {
    @Override
    public final void handle(AdResult result) {
        result.release();
    }
}
