package com.u3d.webglhost.runtime.privacy;

/**
 * Supplied by the app (TJGameHandle.setPrivacyChecker). HostManager asks it before a method
 * marked with PrivacyGuard runs; the method runs only when the result passes.
 */
public interface PrivacyChecker {
    void requirePrivacy(String key, PrivacyCallback callback);
}
