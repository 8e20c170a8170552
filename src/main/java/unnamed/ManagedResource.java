package unnamed;

/** A holder of a native session or a window that its owner closes when the page goes away. */
public interface ManagedResource {
    void close();
}
