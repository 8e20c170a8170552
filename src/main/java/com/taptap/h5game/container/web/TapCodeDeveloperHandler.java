/*
 * Receives developer info from page JavaScript. setTapCodeDeveloperInfo parses the JSON payload
 * with the shared Gson instance into a TapCodeDeveloperInfo and stores it in developerInfo,
 * replacing any earlier value.
 */
package com.taptap.h5game.container.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.taptap.instantgame.capability.dependency.bean.TapCodeDeveloperInfo;

import unnamed.ApiMarker;
import unnamed.DeveloperHandlerCompanion;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

public final class TapCodeDeveloperHandler {
    public static final DeveloperHandlerCompanion Companion = new DeveloperHandlerCompanion();
    public static final Gson gson = new Gson();
    /** The developer tool's uploads (ScreenshotCopyListener). */
    public static final OkHttpClient companion = new OkHttpClient();
    /**
     * Null until the first call, and set back to null whenever a payload fails to parse.
     */
    public TapCodeDeveloperInfo developerInfo;
    public final Activity activity;
    public final Function0 callback;

    public TapCodeDeveloperHandler(Activity activity, Function0 appContextHolder) {
        this.activity = activity;
        this.callback = appContextHolder;
    }

    @JavascriptInterface
    @ApiMarker
    public final void setTapCodeDeveloperInfo(String payload) {
        Intrinsics.checkNotNullParameter(payload, "payload");
        Object parsed;
        try {
            parsed = gson.fromJson(payload, TapCodeDeveloperInfo.class);
        } catch (Throwable th) {
            parsed = ResultKt.createFailure(th);
        }
        // A parse failure stores null, not the previous value, so bad input clears earlier info.
        this.developerInfo = (TapCodeDeveloperInfo) (parsed instanceof Failure ? null : parsed);
    }
}
