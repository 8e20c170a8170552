package unnamed;

/**
 * Collects trace samples while the app is in the foreground; the home activity has it write out
 * what it holds when the app goes to the background.
 */
public interface TraceSampler {
    void flush();
}
