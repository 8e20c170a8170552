/*
 * Reports the app's permission status for six device features and opens the app's system settings
 * page. getAppAuthorizeSetting turns each AppAuthorizeUtil check into a status string.
 * openAppAuthorizeSetting launches the details screen and tells the callback whether that worked.
 */
package com.taptap.instantgame.capability.openapis.appAuthorizeSetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.taptap.instantgame.capability.dependency.utils.AppAuthorizeUtil;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class AppAuthorizeSetting {

    private final Context context;

    public AppAuthorizeSetting(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @AuthorizedResult
    private final String toAuthorizeStatus(boolean authorized) {
        // Only two outcomes exist here, so this class never produces NOT_DETERMINED.
        return authorized ? AuthorizedResult.AUTHORIZED : AuthorizedResult.DENIED;
    }

    public final GetAppAuthorizeSettingResult getAppAuthorizeSetting() {
        // Arguments must stay in constructor order: bluetooth, camera, location, microphone,
        // notification, calendar.
        return new GetAppAuthorizeSettingResult(toAuthorizeStatus(AppAuthorizeUtil.INSTANCE.isBluetoothAuthorized(this.context)), toAuthorizeStatus(AppAuthorizeUtil.INSTANCE.isCameraAuthorized(this.context)), toAuthorizeStatus(AppAuthorizeUtil.INSTANCE.isLocationAuthorized(this.context)), toAuthorizeStatus(AppAuthorizeUtil.INSTANCE.isMicrophoneAuthorized(this.context)), toAuthorizeStatus(AppAuthorizeUtil.INSTANCE.isNotificationAuthorized(this.context)), toAuthorizeStatus(AppAuthorizeUtil.INSTANCE.isPhoneCalendarAuthorized(this.context)));
    }

    public final void openAppAuthorizeSetting(Function2<? super Boolean, ? super String, ?> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri data = Uri.fromParts("package", this.context.getPackageName(), null);
            intent.setData(data);
            // Required when the context is not an Activity, since startActivity would otherwise
            // throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            Boolean yes = Boolean.TRUE;
            // True only means the settings screen was launched, not that any permission changed.
            callback.invoke(yes, null);
        } catch (Exception e) {
            callback.invoke(false, e.getMessage());
        }
    }
}
