package unnamed;

/**
 * The script side that a JsonSender talks to: it runs one call text and hands what the call
 * returns to block.
 */
public interface NativeCallHandler {
    void nativeCall(String jsString, ValueFunction block);
}
