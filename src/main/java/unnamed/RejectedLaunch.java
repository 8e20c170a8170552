package unnamed;

/**
 * What WebglRuntimeLauncher.launch returns when the host activity is gone: nothing was started, so
 * there is nothing to stop.
 */
public final class RejectedLaunch implements Stoppable {
    @Override
    public void stop() {
    }
}
