package com.u3d.webglhost.dynamicres;

/**
 * Loads a host native library by name in place of System.loadLibrary.
 */
public interface TJNativeLibraryLoader {
    void loadLibrary(String libName);
}
