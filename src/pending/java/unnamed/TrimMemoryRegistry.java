/*
 * Registers and unregisters trim-memory listeners, each given as a Consumer3.
 */
package unnamed;

public interface TrimMemoryRegistry {

    void addOnTrimMemoryListener(Consumer3 listener);

    void removeOnTrimMemoryListener(Consumer3 listener);
}
