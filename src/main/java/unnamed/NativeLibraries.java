package unnamed;

/** Loads a native library of the app by name; a failure reaches the caller as it is thrown. */
public final class NativeLibraries {
    private NativeLibraries() {
    }

    public static void load(String name) {
        System.loadLibrary(name);
    }
}
