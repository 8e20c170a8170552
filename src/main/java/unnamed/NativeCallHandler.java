package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The script side that a JsonSender talks to: it runs one call text and hands what the call
 * returns to block.
 */
public interface NativeCallHandler {
    void nativeCall(String jsString, Function1 block);
}
