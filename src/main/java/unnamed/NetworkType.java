package unnamed;

/** The active network's transport; the order matters, callers branch on the ordinal (1 and 3 unmetered, 2 mobile). */
public enum NetworkType {
    NONE,
    WIFI,
    MOBILE,
    ETHERNET
}
