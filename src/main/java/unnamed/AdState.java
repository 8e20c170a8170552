package unnamed;

/** Where a mini-game ad attempt stands, as the ads core reports it (codes 1 to 5; anything else is IDLE). */
public enum AdState {
    IDLE,
    LOADING,
    LOADED,
    SHOWING,
    CLOSED,
    FAILED
}
