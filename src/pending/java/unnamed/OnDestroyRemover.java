/*
 * Removes its key from the registry when the source reports ON_DESTROY and ignores every other
 * event; it does not detach itself from the source.
 */
package unnamed;

public final class OnDestroyRemover implements LifecycleObserver {

    public final ObserverRegistry registry;
    public final ObserverKey key;

    public OnDestroyRemover(ObserverRegistry registry, ObserverKey key) {
        this.registry = registry;
        this.key = key;
    }

    @Override
    public void onStateChanged(LifecycleActivity source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            registry.remove(key);
        }
    }
}
