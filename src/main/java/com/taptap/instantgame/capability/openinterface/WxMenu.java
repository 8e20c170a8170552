/*
 * Routes the menu-button bridge calls for the current page. It returns the button's bounding rect,
 * registers or clears a rect-change listener, and reads a menu style. Only the rect query returns
 * data directly. Every other branch returns CrossResult.EMPTY.
 */
package com.taptap.instantgame.capability.openinterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import unnamed.CallbackDispatcher2;
import unnamed.CrossResult;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.RequestPayload;
import kotlin.jvm.internal.Intrinsics;

public final class WxMenu extends JsBoundObject {

    private CrossResult doGetMenuButtonBoundingClientRect() {
        // Wraps whatever rect object the page currently holds. The value is read fresh on each
        // call.
        return new JsonBuilder(getPage().getMenuButtonBoundingClientRect());
    }

    private void doOffMenuButtonBoundingClientRectWeightChange() {
        // Clears the listener by passing null to setMenuButtonRectChangeListener.
        getPage().setMenuButtonRectChangeListener(null);
    }

    private void doOnMenuButtonBoundingClientRectWeightChange(final CallbackDispatcher2 callbackDispatcher) {
        // Each call adds a new MenuButtonRectListener wrapping the request's dispatcher, so
        // repeated calls register repeated listeners.
        getPage().addMenuButtonRectListener(new MenuButtonRectListener(callbackDispatcher));
    }

    private void doSetMenuStyle(JsonElement jsonElement) {
        String style = null;

        JsonElement styleElement;
        // Gson's getAsJsonObject throws if the payload is not a JSON object. A missing "style" key
        // leaves style as null.
        if (jsonElement != null && (styleElement = jsonElement.getAsJsonObject().get("style")) != null) {
            style = styleElement.getAsString();
        }

        // the style is read but not applied to the page
        if (Intrinsics.areEqual(style, "dark")) {
            getPage().getClass();
        } else if (Intrinsics.areEqual(style, "light")) {
            getPage().getClass();
        }
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload payload) {
        Intrinsics.checkNotNullParameter(payload, "param");

        // A Java switch on a null String throws NullPointerException, so a method name is
        // required. Unknown names return EMPTY.
        switch (payload.method) {
            case "getMenuButtonBoundingClientRect":
                return doGetMenuButtonBoundingClientRect();
            case "offMenuButtonBoundingClientRectWeightChange":
                doOffMenuButtonBoundingClientRectWeightChange();
                break;
            case "setMenuStyle":
                doSetMenuStyle(payload.getElement());
                break;
            case "onMenuButtonBoundingClientRectWeightChange":
                doOnMenuButtonBoundingClientRectWeightChange(payload.parsedResult);
                break;
            default:
                break;
        }
        return CrossResult.EMPTY;
    }
}
