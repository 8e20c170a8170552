package com.taptap.instantgame.capability.subpackage;

import com.google.gson.JsonObject;

import kotlin.random.Random;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * @className SimpleResult
 * @description 简单实现返回结果
 */
public final class SimpleResult {

    private final void onFail(Function2 fail) {
        fail.invoke(22, "fail");
    }

    private final void onSuccess(Function1 success) {
        success.invoke(new JsonObject());
    }

    /**
     * Always calls success with an empty JsonObject; fail is only checked for null and is never
     * invoked. Both callbacks must be non-null.
     */
    public final void doAct(Function1 success, Function2 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
        // The random value is drawn but not used; the result is always success
        Random.Default.nextBoolean();
        onSuccess(success);

    }
}
