/*
 * ConsentState keeps one of three kinds of store in a single untyped field, chosen by the
 * constructor used: a HostBridge2 whose secondary preferences hold the consent keys, a
 * SparseBooleanArray filled index by index, or a string. The frozen flag guards the array, because
 * addIndex and snapshot both fail once it is set, and snapshot sets it before wrapping the array.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

public final class ConsentState {
    public boolean frozen;
    // Set for the store-backed state: whether the current consent version is accepted.
    public boolean allowed;
    public final Object store;

    public ConsentState(HostBridge2 bridge) {
        this.store = bridge;
    }

    public void addIndex(int index) {
        Checks.checkState(!this.frozen);
        ((SparseBooleanArray) this.store).append(index, true);
    }

    /**
     * Returns rawValue only when enabled is true and the state is not frozen; disabled, frozen or
     * null input all give the empty string.
     */
    public synchronized String valueOrEmpty(String rawValue, boolean enabled) {
        if (!enabled) {
            return "";
        }
        return this.frozen ? "" : rawValue == null ? "" : rawValue;
    }

    public ConsentState() {
        this.store = new SparseBooleanArray();
    }

    public ConsentState(boolean frozen, String check) {
        this.frozen = frozen;
        this.store = check;
    }

    public SparseBoolArrayHolder snapshot() {
        Checks.checkState(!this.frozen);
        this.frozen = true;
        return new SparseBoolArrayHolder((SparseBooleanArray) this.store);
    }

    public void clearConsent() {
        this.frozen = true;
        ((SharedPreferences) ((HostBridge2) this.store).secondary).edit().remove("acceptedConsentVersion").remove("consentAcceptanceId").apply();
    }
}
