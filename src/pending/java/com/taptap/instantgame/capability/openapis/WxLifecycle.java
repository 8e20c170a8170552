/*
 * Answers two synchronous script queries, getLaunchOptionsSync and getEnterOptionsSync, with JSON
 * built from the page's enter-option manager; every other method name is reported as unhandled.
 * Both paths share buildEnterOptions and one Gson instance and differ only in which options object
 * they read.
 */
package com.taptap.instantgame.capability.openapis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptions;
import com.taptap.instantgame.capability.openapis.internal.bean.WxLaunchBean;

import java.util.Map;

import unnamed.CallbackDispatcher;
import unnamed.CrossResult;
import unnamed.CrossResultCompanion;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EmptyMap;
import kotlin.jvm.internal.Intrinsics;
import unnamed.JsBoundObject;
import unnamed.RequestPayload;

public final class WxLifecycle extends JsBoundObject {
    private static final String M_GET_ENTER_OPTION = "getEnterOptionsSync";
    private static final String M_GET_LAUNCH_OPTION = "getLaunchOptionsSync";
    private static final String TAG = "miniapp_lifecycle";
    public static final Companion Companion = new Companion(null);
    private final Gson gson = new Gson();

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        Intrinsics.checkNotNullParameter(param, "param");
        CallbackDispatcher handler = param.parsedResult;
        String method = param.method;
        if (Intrinsics.areEqual(method, M_GET_LAUNCH_OPTION)) {
            return getLaunchOptionsSync(param.getElement(), handler);
        }
        if (Intrinsics.areEqual(method, M_GET_ENTER_OPTION)) {
            return getEnterOptionsSync(param.getElement(), handler);
        }
        return CrossResultCompanion.unhandled;
    }

    /**
     * Launch options and enter options come from separate manager getters, and the caller receives
     * the JSON string as a success result.
     */
    private final CrossResult getLaunchOptionsSync(JsonElement data, CallbackDispatcher handler) {
        return CrossResultCompanion.success(buildEnterOptions(getPage().getEnterOptionManager().getLaunchOptions()));
    }

    private final CrossResult getEnterOptionsSync(JsonElement data, CallbackDispatcher handler) {
        return CrossResultCompanion.success(buildEnterOptions(getPage().getEnterOptionManager().getEnterOptions()));
    }

    /**
     * A null options object or a null query both become an empty map, so the serialized query is
     * never null; referrer info is passed through only when options exist, and every other bean
     * field is set by the fixed constructor arguments.
     */
    private final String buildEnterOptions(EnterOptions enterOptionBean) {
        Map query;
        if (enterOptionBean == null || (query = enterOptionBean.getQuery()) == null) {
            query = EmptyMap.INSTANCE;
        }
        String json = this.gson.toJson(new WxLaunchBean(1020, query, null, enterOptionBean != null ? enterOptionBean.getReferrerInfo() : null, null, null, 52, null));
        // Gson's toJson result is checked for null before it is returned as the success payload.
        Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
        return json;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
