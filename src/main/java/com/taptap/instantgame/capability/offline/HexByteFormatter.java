/*
 * Formats one byte as two lowercase hex digits. It is used as the per-element transform when a
 * byte array is joined into a string.
 */
package com.taptap.instantgame.capability.offline;

import java.util.Arrays;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter();

    public final CharSequence invoke(byte value) {
        // Masking with 255 makes negative bytes unsigned, so -1 prints "ff" instead of a
        // sign-extended value.
        int unsignedValue = value & 255;
        return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(unsignedValue)}, 1));
    }

    @Override
    public Object invoke(Object obj) {
        // The generic entry unboxes any Number to a byte before formatting.
        return invoke(((Number) obj).byteValue());
    }

    public HexByteFormatter() {
        super(1);
    }
}
