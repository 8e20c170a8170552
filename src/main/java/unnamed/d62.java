package unnamed;

/** The target IndexedActionRunnable calls with its index: i, m or j by the runnable's mode. */
public interface d62 {
    void i(int index);

    void m(int index);

    void j(int index);
}
