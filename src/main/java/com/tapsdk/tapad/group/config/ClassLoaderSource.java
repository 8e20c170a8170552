package com.tapsdk.tapad.group.config;

/** The class loader adapters and network SDKs are looked up in. */
public final class ClassLoaderSource {
    public final ClassLoader classLoader;

    public ClassLoaderSource(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** The class, or null when it is not packaged (or cannot be linked). */
    public Class<?> find(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException | LinkageError absent) {
            return null;
        }
    }
}
