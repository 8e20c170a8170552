/*
 * Computes CRC32 checksums of strings over their UTF-8 bytes, and checks the checksum of a fixed
 * character string against a stored constant.
 */
package com.taptap.instantgame.capability.dependency.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public final class HashUtil {

    public static final HashUtil INSTANCE = new HashUtil();

    private HashUtil() {
    }

    public final long hash(String source) {
        CRC32 crc = new CRC32();
        byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
        crc.update(bytes);
        // The result is the unsigned 32-bit checksum held in a long, so it is never negative.
        return crc.getValue();
    }

    private static final String pre_check_chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ:abcdefghijklmnopqrstuvwxyz-0123456789_";
    private static final long pre_check_hash = 4245695416L;

    public final boolean preCheck() {
        //ABCDEFGHIJKLMNOPQRSTUVWXYZ:abcdefghijklmnopqrstuvwxyz-0123456789_
        return hash(pre_check_chars) == pre_check_hash;
    }
}
