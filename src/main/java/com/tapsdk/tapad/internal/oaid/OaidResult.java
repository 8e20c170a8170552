package com.tapsdk.tapad.internal.oaid;

/** The OAIDs known so far: the developer's, the settings provider's and the GMS one ("" when none). */
public final class OaidResult {
    public final String oaid;
    public final String settingsOaid;
    public final String gmsOaid;

    public OaidResult(String oaid, String settingsOaid, String gmsOaid) {
        this.oaid = oaid == null ? "" : oaid;
        this.settingsOaid = settingsOaid == null ? "" : settingsOaid;
        this.gmsOaid = gmsOaid == null ? "" : gmsOaid;
    }
}
