/*
 * Forwards the permission and device-identifier queries of TapAdCustomController to a wrapped
 * DirichletAdCustomController, so a single controller answers both APIs. Location is copied into a
 * new TapAdLocation, and the IMEI query never reaches the wrapped controller.
 */
package com.tapsdk.tapad.group.adapter;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;

/** TapAdCustomController 的转发 wrapper：把 dirichlet 的 controller 接口转发到 TapAd core */
public final class CustomControllerAdapter extends TapAdCustomController {
    /**
     * Set once in the constructor; every forwarding method reads it on each call, so answers
     * follow the wrapped controller's current state.
     */
    public final DirichletAdCustomController controller;

    public CustomControllerAdapter(DirichletAdCustomController controller) {
        this.controller = controller;
    }

    @Override
    public boolean alist() {
        return controller.alist();
    }

    @Override
    public boolean isCanUseLocation() {
        return controller.isCanUseLocation();
    }

    @Override
    public boolean isCanUsePhoneState() {
        return controller.isCanUsePhoneState();
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return controller.isCanUseWriteExternal();
    }

    @Override
    public boolean isCanUseAndroidId() {
        return controller.isCanUseAndroidId();
    }

    @Override
    public boolean isCanUseOaid() {
        return controller.isCanUseOaid();
    }

    @Override
    public boolean isCanCollectOaid() {
        return controller.isCanCollectOaid();
    }

    @Override
    public TapAdLocation getTapAdLocation() {
        // A null location stays null instead of becoming a zero-valued TapAdLocation; otherwise
        // latitude, longitude and accuracy are copied in that constructor order.
        DirichletAdLocation loc = controller.getDirichletAdLocation();
        if (loc == null) return null;
        return new TapAdLocation(loc.latitude, loc.longitude, loc.accuracy);
    }

    @Override
    public boolean isCanUseWifiState() {
        return controller.isCanUseWifiState();
    }

    @Override
    public boolean isCanUseSsid() {
        return controller.isCanUseSsid();
    }

    @Override
    public boolean isCanUsePhoneMacAddress() {
        return controller.isCanUsePhoneMacAddress();
    }

    @Override
    public boolean isCanUseBssid() {
        return controller.isCanUseBssid();
    }

    @Override
    public boolean isCanUseSensor() {
        return controller.isCanUseSensor();
    }

    @Override
    public String getDevImei() {
        // Returns an empty string on every call without consulting the wrapped controller.
        return "";
    }

    @Override
    public String getDevOaid() {
        return controller.getDevOaid();
    }
}
