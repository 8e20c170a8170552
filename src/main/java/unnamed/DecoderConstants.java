package unnamed;

/**
 * Read by PackedGameNatives right before it decodes a packed library, so this class is
 * initialised by then. The XZ decoder's native method (PackedGameNatives.decodePackedLibrary)
 * belongs to the home app's native library; where that is not loaded, the call fails to link and
 * the extraction fails.
 */
public final class DecoderConstants {
    public static int value;

    private DecoderConstants() {
    }
}
