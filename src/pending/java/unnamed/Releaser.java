package unnamed;

/**
 * Releases every result it is handed, whatever its outcome.
 */
public final class Releaser implements ResultHandler {
    @Override
    public final void handle(AdResult result) {
        result.release();
    }
}
