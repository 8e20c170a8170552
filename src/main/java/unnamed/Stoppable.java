package unnamed;

/**
 * A started game runtime's handle (WebGlInstanceHandle, or a refused launch's RejectedLaunch):
 * stop() ends what the start began, at most once.
 */
public interface Stoppable {
    void stop();
}
