package com.taptap.instantgame.capability.statistics.tapdb;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.CodeUtils;
import unnamed.MiscUtils;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds per-mini-app device IDs: "v1_" plus unpadded URL-safe Base64 of an HMAC-SHA256 over the
 * app ID and the raw device ID.
 */
public final class TapDBDeviceId {
    public static final TapDBDeviceId INSTANCE = new TapDBDeviceId();
    private static final String ALGORITHM = "HmacSHA256";
    private static final String PREFIX = "v1_";
    private static final String URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    /**
     * A 32-byte HMAC-SHA256 digest encodes to exactly 43 unpadded characters, so this matches the
     * shape of scope() output.
     */
    private static final Regex SCOPED_PATTERN = new Regex("^v1_[A-Za-z0-9_-]{43}$");

    private TapDBDeviceId() {
    }

    // URL-safe Base64 without '=' padding.
    private final String encodeUrlSafeNoPadding(byte[] bytes) {
        String alphabet = URL_SAFE_ALPHABET;
        // Capacity is ceil(bits / 6); 32 bytes gives (256 + 5) / 6 = 43.
        StringBuilder builder = new StringBuilder((bytes.length * 8 + 5) / 6);
        int buffer = 0;
        int bitCount = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 255);
            bitCount += 8;
            while (bitCount >= 6) {
                bitCount -= 6;
                builder.append(alphabet.charAt((buffer >> bitCount) & 63));
            }
            // Keeps only the leftover low bits so the int buffer never grows past 13 bits.
            buffer = bitCount == 0 ? 0 : buffer & ((1 << bitCount) - 1);
        }
        if (bitCount > 0) {
            // Zero-fills the leftover bits into one last character; 32 bytes leaves 2 bits,
            // shifted left by 4.
            builder.append(alphabet.charAt((buffer << (6 - bitCount)) & 63));
        }
        String encoded = builder.toString();
        Intrinsics.checkNotNullExpressionValue(encoded, "toString(...)");
        return encoded;
    }

    public final boolean isScoped(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return SCOPED_PATTERN.matches(value);
    }

    public final String scope(String miniAppId, String rawDeviceId, byte[] salt) {
        try {
            Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
            Intrinsics.checkNotNullParameter(rawDeviceId, "rawDeviceId");
            Intrinsics.checkNotNullParameter(salt, "salt");
            // The same app ID, raw ID and salt always give the same result. Changing this message
            // text changes every scoped ID.
            String message = CodeUtils.appendThree(new StringBuilder("tapdb-device-id:v1:"), miniAppId, ":", rawDeviceId);
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = message.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(salt, ALGORITHM));
            byte[] digest = mac.doFinal(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "doFinal(...)");
            return MiscUtils.concatStrings(PREFIX, encodeUrlSafeNoPadding(digest));
        } catch (Throwable throwable) {
            // Checked crypto exceptions reach the caller undeclared.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
