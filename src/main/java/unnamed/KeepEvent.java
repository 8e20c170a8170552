package unnamed;

/**
 * The reducer kept a hidden game alive and already took care of its return to running, so the
 * session sends no game-state message of its own for that transition.
 */
public final class KeepEvent implements LaunchEffect {

    @Override
    public String toString() {
        return "Keep";
    }
}
