package unnamed;

/** The attempt's events that carry nothing: SHOWN, once the core took the show. */
public final class AdEvent extends AdAttemptEvent {
    public static final AdEvent SHOWN = new AdEvent();

    private AdEvent() {
    }
}
