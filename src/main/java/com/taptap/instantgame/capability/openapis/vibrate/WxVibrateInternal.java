/*
 * Drives the Android Vibrator service for long and short vibrations, picking an API by platform
 * level. On Android O and above it uses VibrationEffect objects. On older releases it falls back
 * to fixed durations. The short variants return an int code saying which path ran, or that no
 * vibrator was available.
 */
package com.taptap.instantgame.capability.openapis.vibrate;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Locale;

import unnamed.AndroidApiHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WxVibrateInternal {
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * These three codes are the return values of both short-vibration methods. WxVibrate treats
     * only 0 as a failure.
     */
    public static final int VIBRATION_DURATION_API = 2;
    public static final int VIBRATION_EFFECT_API = 1;
    public static final int VIBRATION_NOT_SUPPORTED = 0;

    public WxVibrateInternal(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void vibrateLong() {
        VibrationEffect effect;
        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        // On O and above the effect comes from AndroidApiHelper. Below O the fixed 400 ms duration
        // is used instead. A null vibrator does nothing on either path.
        if (vibrator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            effect = AndroidApiHelper.createLongVibrationEffect();
            vibrator.vibrate(effect);
            return;
        }
        if (vibrator != null) {
            vibrator.vibrate(400L);
        }
    }

    /**
     * Unknown types fall back to the tick effect on Q and above. Below Q, every type vibrates for
     * the same 15 ms.
     */
    public final int vibrateShort(String type) {
        Intrinsics.checkNotNullParameter(type, "type");

        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return VIBRATION_NOT_SUPPORTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // predefined effects: 0 = click, 2 = tick, 5 = heavy click
            VibrationEffect effect = VibrationEffect.createPredefined(Intrinsics.areEqual(type, "light") ? VibrationEffect.EFFECT_TICK : Intrinsics.areEqual(type, "medium") ? VibrationEffect.EFFECT_CLICK : Intrinsics.areEqual(type, "heavy") ? VibrationEffect.EFFECT_HEAVY_CLICK : VibrationEffect.EFFECT_TICK);
            Intrinsics.checkExpressionValueIsNotNull(effect, "createPredefined(...)");
            vibrator.vibrate(effect);
            return VIBRATION_EFFECT_API;
        }
        vibrator.vibrate(15L);
        return VIBRATION_DURATION_API;
    }

    /**
     * This variant maps types to an intensity for AndroidApiHelper: light 50, medium 120, heavy
     * 255, and any other type -1. Below O, every type gets a 15 ms vibration.
     */
    public final int vibrateShortLikeIOS(String type) {
        Intrinsics.checkNotNullParameter(type, "type");

        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return VIBRATION_NOT_SUPPORTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Locale.ROOT keeps lowercasing independent of the device locale, so "LIGHT" becomes
            // "light" even under a Turkish locale.
            String lowerCase = type.toLowerCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(lowerCase, "toLowerCase(...)");
            vibrator.vibrate(AndroidApiHelper.createShortVibrationEffect(Intrinsics.areEqual(lowerCase, "light") ? 50 : Intrinsics.areEqual(lowerCase, "medium") ? 120 : Intrinsics.areEqual(lowerCase, "heavy") ? 255 : -1));
            return VIBRATION_EFFECT_API;
        }
        vibrator.vibrate(15L);
        return VIBRATION_DURATION_API;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
