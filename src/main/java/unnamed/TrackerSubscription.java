package unnamed;

/** A hook put on GameTracker (runtime start or stop, game switch or resume); unsubscribe takes it off again. */
public interface TrackerSubscription {
    void unsubscribe();
}
