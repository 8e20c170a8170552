/*
 * Holds one status string per permission feature: bluetooth, camera, location, microphone,
 * notification and calendar. Fields are fixed at construction and read through getters.
 * AppAuthorizeSetting fills them with authorized or denied, while the no-argument constructor
 * leaves all of them null.
 */
package com.taptap.instantgame.capability.openapis.appAuthorizeSetting;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;

@ApiMarker
public final class GetAppAuthorizeSettingResult {

    private final String bluetoothAuthorized;

    private final String cameraAuthorized;

    private final String locationAuthorized;

    private final String microphoneAuthorized;

    private final String notificationAuthorized;

    private final String phoneCalendarAuthorized;

    public GetAppAuthorizeSettingResult() {
        // Mask 63 is binary 111111, which sets all six default bits, so every field becomes null.
        this(null, null, null, null, null, null, 63, null);
    }

    /**
     * Stores each argument as given, with no check, so any string or null is accepted.
     */
    public GetAppAuthorizeSettingResult(String bluetoothAuthorized, String cameraAuthorized, String locationAuthorized, String microphoneAuthorized, String notificationAuthorized, String phoneCalendarAuthorized) {
        this.bluetoothAuthorized = bluetoothAuthorized;
        this.cameraAuthorized = cameraAuthorized;
        this.locationAuthorized = locationAuthorized;
        this.microphoneAuthorized = microphoneAuthorized;
        this.notificationAuthorized = notificationAuthorized;
        this.phoneCalendarAuthorized = phoneCalendarAuthorized;
    }

    // Each set bit in the mask replaces the matching argument with its default (null)
    public GetAppAuthorizeSettingResult(String s, String s2, String s3, String s4, String s5, String s6, int n, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 picks the first argument, bit 2 the second, and so on up to 32 for the sixth. For
        // example, mask 5 nulls bluetooth and location and keeps the other four values.
        this((n & 1) != 0 ? (String) null : s, (n & 2) != 0 ? (String) null : s2, (n & 4) != 0 ? (String) null : s3, (n & 8) != 0 ? (String) null : s4, (n & 16) != 0 ? (String) null : s5, (n & 32) != 0 ? (String) null : s6);
    }

    public final String getBluetoothAuthorized() {
        return this.bluetoothAuthorized;
    }

    public final String getCameraAuthorized() {
        return this.cameraAuthorized;
    }

    public final String getLocationAuthorized() {
        return this.locationAuthorized;
    }

    public final String getMicrophoneAuthorized() {
        return this.microphoneAuthorized;
    }

    public final String getNotificationAuthorized() {
        return this.notificationAuthorized;
    }

    public final String getPhoneCalendarAuthorized() {
        return this.phoneCalendarAuthorized;
    }
}
