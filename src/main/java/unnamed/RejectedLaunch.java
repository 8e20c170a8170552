package unnamed;

/**
 * What MiniAppLauncher2.launch returns when the host activity is gone: nothing was started, so
 * there is nothing to stop.
 */
public final class RejectedLaunch implements Stoppable {
    @Override
    public void stop() {
    }
}
