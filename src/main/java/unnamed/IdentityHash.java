package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The device uid: SHA-256 of the device key's public material, as 64 lowercase hex digits. */
public final class IdentityHash {
    private IdentityHash() {
    }

    /** "" when there is no key material, so no uid can match it. */
    public static String derive(byte[] keyMaterial) {
        if (keyMaterial == null || keyMaterial.length == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyMaterial);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
