/*
 * Sends vibration requests over a cross bridge named "WxVibrate" that is built on first use.
 * vibrateLong calls it without arguments. vibrateShort trims and lowercases its input, accepts
 * only the strength names in SHORT_TYPES and sends the name in a VibrateShortRequest. Both methods
 * catch any throwable from the bridge, log it under TAG and return false, and they return true
 * whenever the call returns normally.
 */
package com.zaldetia.sdkbridge.vibrate;

import android.util.Log;

import com.zaldetia.sdkbridge.base.BaseCrossBridge;
import com.zaldetia.sdkbridge.base.IJsonObject;

import java.util.Locale;
import java.util.Set;

import unnamed.ObjectManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyThreadSafetyMode;
import unnamed.NativeBridgeCrossObject;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;
import unnamed.ResultWrapper;
import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;

public final class VibrateManager {

    private static final Companion Companion = new Companion(null);

    /**
     * The full set of strength names vibrateShort accepts; input is compared in lowercase.
     */
    private static final Set<String> SHORT_TYPES = ArraysKt.toSet(new String[]{"heavy", "medium", "light"});

    private final ObjectManager crossObjectMgr;

    private final NativeBridgeCrossObject nativeBridge;

    /**
     * SYNCHRONIZED lazy mode means concurrent first calls still build only one bridge.
     */
    private final Lazy bridgeLazy;

    public static final class VibrateShortRequest implements IJsonObject {
        private final String type;

        public VibrateShortRequest(String type) {
            Intrinsics.checkNotNullParameter(type, "type");
            this.type = type;
        }

        public final String getType() {
            return this.type;
        }

        @Override // com.zaldetia.sdkbridge.base.IJsonObject
        public Class<?> getJsonClass() {
            return VibrateShortRequest.class;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Set<String> getSHORT_TYPES() {
            return VibrateManager.SHORT_TYPES;
        }
    }

    public VibrateManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge) {
        Intrinsics.checkNotNullParameter(crossObjectMgr, "crossObjectMgr");
        Intrinsics.checkNotNullParameter(nativeBridge, "nativeBridge");
        this.crossObjectMgr = crossObjectMgr;
        this.nativeBridge = nativeBridge;
        // The bridge is not created here but on the first getBridge call, through
        // BridgeInitializer.
        this.bridgeLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new BridgeInitializer());
    }

    private final BaseCrossBridge getBridge() {
        return (BaseCrossBridge) this.bridgeLazy.getValue();
    }

    public final boolean vibrateLong() {
        Object result;
        try {
            getBridge().call("vibrateLong");
            result = Boolean.TRUE;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // On the catch path result holds a Kotlin failure value; its throwable is logged and false
        // returned, so callers never see the exception.
        Throwable failure = ResultWrapper.exceptionOrNull(result);
        if (failure != null) {
            Log.w(TAG, "vibrateLong dispatch failed", failure);
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    public final boolean vibrateShort(String type) {
        if (type == null) {
            return false;
        }
        String normalized = StringUtils.trim(type).toString();
        if (normalized == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device language. Example: " Heavy "
        // becomes "heavy" and passes, while "strong" returns false without touching the bridge.
        String lower = normalized.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        if (!SHORT_TYPES.contains(lower)) {
            return false;
        }
        Object result;
        try {
            getBridge().call("vibrateShort", new VibrateShortRequest(lower));
            result = Boolean.TRUE;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        Throwable failure = ResultWrapper.exceptionOrNull(result);
        if (failure != null) {
            Log.w(TAG, "vibrateShort dispatch failed", failure);
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Lazy factory that reads the outer instance's object manager and native bridge when it first
     * runs.
     */
    final class BridgeInitializer extends Lambda implements Function0 {
        public BridgeInitializer() {
            super(0);
        }

        @Override
        public final BaseCrossBridge invoke() {
            return new BaseCrossBridge(VibrateManager.this.crossObjectMgr, VibrateManager.this.nativeBridge, "WxVibrate");
        }
    }

    /**
     * Both vibrate methods also use this as their log tag.
     */
    @Deprecated
    public static final String TAG = "VibrateManager";

}
