/*
 * Declares the signing natives and builds a 128-bit table of the characters listed as allowed
 * unescaped. The first use of the class loads the account library through AccountProtocolNative
 * and checks the signing ABI. requireSignInput rejects null with IllegalArgumentException.
 */
package com.taptap.lite.host;

/** Native account signature preparation. */
abstract class AccountSigningNative {
    public static volatile boolean nativeReady;

    static {
        // Runs during class initialization. An UnsatisfiedLinkError thrown here propagates as is,
        // and the JVM then reports NoClassDefFoundError on later uses of the class.
        if (!nativeReady) synchronized (AccountSigningNative.class) {
            if (!nativeReady) {
                AccountProtocolNative.ensureLoaded();
                if (abiVersion() != 1) {
                    throw new UnsatisfiedLinkError("Lite signing ABI mismatch");
                }
                nativeReady = true;
            }
        }
    }

    /**
     * One bit per ASCII code 0 to 127: byte code/8, bit code%8.
     */
    public static final byte[] unreservedBitmap = new byte[16];

    static {
        String unreserved = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
        for (int index = 0; index < unreserved.length(); index++) {
            char character = unreserved.charAt(index);
            // Example: '-' is 45, so byte 5 gets bit 5, and '~' is 126, so byte 15 gets bit 6.
            // Every listed character is below 128, so the index stays within the 16 bytes.
            unreservedBitmap[character >> 3] |= (byte) (1 << (character & 7));
        }
    }

    public static void requireSignInput(String value) {
        if (value == null) throw new IllegalArgumentException("签名输入无效");
    }

    public static native int abiVersion();

    public static native String product(int state, String packageName, String appId);

    public static native String form(int cent, int amount, String[] gameId, String[] productId, String unit, byte[] currency);

    public static native String macHeader(long address, String name, String value, String offset);

    public static native boolean reserved(String character);

    public static native String percent(int length, String product, byte[] source);

    public static native String macPreimage(long address, String state, String value, String header, String method, boolean uri, String tokenValue, String path);

    public static native String[] fields(int[] amount, String[] unit, String[] goodsId);

    public static native String xua(int kind, int[] offsets, String[] token);

    public static native String teen(String uri, boolean credentialJson);

    public static native String liteXua(int litePlatform, int value, int[] kinds, String[] symbols);

    public static native String channel(String value, String tokenValue);
}
