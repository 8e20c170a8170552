/*
 * Answers the synchronous "getAccountInfoSync" bridge call with a JSON object describing the
 * running game. Its fields come from the page's app info and the launching activity's intent. Any
 * other method name returns CrossResult.EMPTY.
 */
package com.taptap.instantgame.capability.openinterface;

import kotlinx.coroutines.CoroutineScope;
import unnamed.CrossResult;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.RequestPayload;
import unnamed.ThemisSdkUtils;
import kotlin.jvm.internal.Intrinsics;

public final class WxAccountInformation extends JsBoundObject {
    private final CoroutineScope scope = ThemisSdkUtils.createMainScope();

    /**
     * Builds a result like
     * {"miniProgram":{"appId":…,"envVersion":"develop"|"release","version":…}}, reading all values
     * from the current page on every call.
     */
    private CrossResult getAccountInfoSync() {
        String envVersion;
        JsonBuilder result = new JsonBuilder(0);
        JsonBuilder miniProgram = new JsonBuilder(0);

        miniProgram.putString("appId", getPage().getAppInfo().getAppId());
        if (getPage().getAppInfo().isDevelop()) {
            envVersion = "develop";
        } else {
            envVersion = "release";
        }
        miniProgram.putString("envVersion", envVersion);
        miniProgram.putString("version", getPage().getAppInfo().getVersionName());
        String stringExtra = getPage().getActivity().getIntent().getStringExtra("instant_game_demo_name");
        // The debugName field is added only when the intent extra is present and non-empty.
        // Otherwise the key is left out entirely.
        if (stringExtra != null && stringExtra.length() > 0) {
            miniProgram.putString("debugName", stringExtra);
        }
        result.json.add("miniProgram", miniProgram.json);
        return result;
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload requestPayload) {
        Intrinsics.checkNotNullParameter(requestPayload, "param");

        return Intrinsics.areEqual(requestPayload.method, "getAccountInfoSync") ? getAccountInfoSync() : CrossResult.EMPTY;
    }
}
