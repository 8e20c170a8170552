package com.u3d.webglhost.runtime.privacy;

public interface PrivacyCallback {
    void onPrivacyResult(String key, PrivacyResult result);
}
