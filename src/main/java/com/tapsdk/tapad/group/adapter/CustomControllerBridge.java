package com.tapsdk.tapad.group.adapter;

import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;

/**
 * The media's privacy controller as network adapters read it. Every answer is asked of the
 * controller at call time, so a change there takes effect on the next query.
 */
public final class CustomControllerBridge {
    private final DirichletAdCustomController controller;

    public CustomControllerBridge(DirichletAdCustomController controller) {
        this.controller = controller;
    }

    /** Only an IMEI the media supplies itself, and only with phone-state permission. */
    public String getImei() {
        return controller.isCanUsePhoneState() ? controller.getDevImei() : null;
    }

    public String getOaid() {
        return controller.isCanUseOaid() ? controller.getDevOaid() : null;
    }

    public boolean isCanUseOaid() {
        return controller.isCanUseOaid();
    }

    public boolean isCanUseSensor() {
        return controller.isCanUseSensor();
    }

    public AdapterLocation getLocation() {
        if (!controller.isCanUseLocation()) {
            return null;
        }
        DirichletAdLocation location = controller.getDirichletAdLocation();
        return location == null ? null : new AdapterLocation(location.latitude, location.longitude);
    }
}
