package com.tapsdk.tapad.internal.runtime.bundle;

/**
 * Bundle ids name directories and files under the private bundle root, so an id is one plain
 * path segment: 1 to 64 lowercase letters, digits, '_' or '-'.
 */
public final class BundleIds {
    private static final int MAX_LENGTH = 64;

    private BundleIds() {
    }

    public static boolean isValidId(String id) {
        if (id == null || id.isEmpty() || id.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }
}
