/*
 * Hooks a host subclasses to limit data collection and supply device data. By default every
 * capability check returns true, and every supplier returns null, meaning no location, IMEI, OAID
 * or custom user is given. An override must return false to deny a capability or a value to supply
 * one.
 */
package com.tapsdk.tapad.group;

public abstract class DirichletAdCustomController {

    public boolean isCanCollectOaid() {
        return true;
    }

    public DirichletAdLocation getDirichletAdLocation() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public CustomUser provideCustomUser() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseSensor() {
        return true;
    }

    public boolean alist() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUsePhoneMacAddress() {
        return true;
    }

    public boolean isCanUseBssid() {
        return true;
    }

    public boolean isCanUseSsid() {
        return true;
    }
}
