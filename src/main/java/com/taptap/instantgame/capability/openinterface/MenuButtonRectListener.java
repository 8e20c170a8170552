package com.taptap.instantgame.capability.openinterface;

import com.google.gson.JsonObject;

import unnamed.CallbackDispatcher2;
import unnamed.JsonBuilder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The listener WxMenu.doOnMenuButtonBoundingClientRectWeightChange gives the page: each change of
 * the menu button's rect goes to the game's callback.
 */
public final class MenuButtonRectListener extends Lambda<Unit> implements Function1<JsonObject, Unit> {
    private final CallbackDispatcher2 callbackDispatcher;

    public MenuButtonRectListener(CallbackDispatcher2 callbackDispatcher) {
        super(1);
        this.callbackDispatcher = callbackDispatcher;
    }

    @Override
    public Unit invoke(JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "rect");
        // If the payload has no dispatcher, rect changes are dropped.
        if (callbackDispatcher != null) {
            // Each change forwards the new rect object unchanged as the callback data.
            callbackDispatcher.invokeCallbackWithData("0", new JsonBuilder(jsonObject));
        }
        return Unit.INSTANCE;
    }
}
