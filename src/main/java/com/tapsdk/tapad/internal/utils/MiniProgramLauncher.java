package com.tapsdk.tapad.internal.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Opens a WeChat mini program through the WeChat open SDK when the app packages it. The SDK is
 * looked up by reflection: an app without it (or where WeChat refuses) gets false, and the caller
 * falls back to its other ways of opening the ad.
 */
public final class MiniProgramLauncher {

    private MiniProgramLauncher() {
    }

    public static boolean launch(Context context, String appId, String originalId, String path) {
        try {
            Class<?> factory = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Object api = factory.getMethod("createWXAPI", Context.class, String.class)
                    .invoke(null, context, appId);
            if (api == null) {
                return false;
            }
            Class<?> reqClass = Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
            Object req = reqClass.getConstructor().newInstance();
            reqClass.getField("userName").set(req, originalId);
            reqClass.getField("path").set(req, path == null ? "" : path);
            Class<?> baseReq = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq");
            Method sendReq = api.getClass().getMethod("sendReq", baseReq);
            return Boolean.TRUE.equals(sendReq.invoke(api, req));
        } catch (Throwable absent) {
            return false;
        }
    }
}
