package unnamed;

import java.io.File;

/**
 * The game native libraries PackedGameNatives can unpack from assets/packed-game-natives/: the
 * SCE engine's runtime, the WebGL engine and the Cronet library the WebGL engine links against.
 * loadedFile is set once a library has been loaded from its unpacked file.
 */
public enum PackedLibrary {
    DRADABEX("DradaBexRuntime"),
    WEBGL("webglhost"),
    CRONET("cronet.141.0.7340.3");

    public final String libraryName;
    public volatile File loadedFile;

    PackedLibrary(String libraryName) {
        this.libraryName = libraryName;
    }
}
