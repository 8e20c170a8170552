/*
 * Runs an action that always reports success by passing an empty JsonObject to the success
 * callback. A random boolean is drawn, but it does not affect the outcome.
 */
package com.taptap.instantgame.capability.openinterface;

import com.google.gson.JsonObject;

import kotlin.random.Random;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleResult {
    private void onFail(Function2 fail) {
        fail.invoke(22, "fail");
    }

    private void onSuccess(Function1 success) {
        // Passes a new, empty JsonObject, so success callers receive no data fields.
        success.invoke(new JsonObject());
    }

    public final void doAct(Function1 success, Function2 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");

        // the random value is drawn but ignored; the call always succeeds
        Random.Default.nextBoolean();
        onSuccess(success);
    }
}
