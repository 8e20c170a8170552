/*
 * Creates a native-side cross object through a bridge, wraps it, and then sends it data and method
 * calls as JSON request payloads. The constructor asks the bridge to create the object and looks
 * it up in the manager by the handle the bridge returns. After that, init and call talk to the
 * wrapped object directly, and each payload carries the manager's scheduler and worker. init and
 * call do nothing while the cross object is null, which setCrossObject can bring about.
 */
package com.zaldetia.sdkbridge.base;

import com.zaldetia.sdkbridge.utils.BridgeJsonUtil;

import java.util.ArrayList;

import unnamed.ObjectManager;
import unnamed.CrossObject;
import unnamed.CrossResult;
import unnamed.NativeBridgeCrossObject;
import unnamed.RequestPayload;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import unnamed.ResultWrapper;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * 基类Bridge，用于跨javascript生命周期的对象管理
 * @param crossObjectMgr 对象管理器
 * @param nativeBridge Native跨javascript生命周期的对象与javascript生命周期进行联系的桥梁
 */
public class BaseCrossBridge {
    /**
     * Null means the feature is unsupported: isSupport then returns false, and init and call
     * return without sending anything.
     */
    private CrossObject crossObject;
    private final ObjectManager crossObjectMgr;

    public BaseCrossBridge(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge, Object... args) {
        Intrinsics.checkNotNullParameter(crossObjectMgr, "crossObjectMgr");
        Intrinsics.checkNotNullParameter(nativeBridge, "nativeBridge");
        Intrinsics.checkNotNullParameter(args, "args");
        this.crossObjectMgr = crossObjectMgr;

        CrossResult callback = nativeBridge.onCrossMethod(new RequestPayload(
                "#CREATE",
                BridgeJsonUtil.INSTANCE.toJson(args),
                crossObjectMgr.scheduler,
                crossObjectMgr.worker
        ));

        // The bridge's reply is read as the decimal handle of the new object, so a reply printing
        // as 42 looks up object 42. A non-numeric reply makes Long.parseLong throw
        // NumberFormatException before any lookup happens.
        CrossObject crossObjectOrNull = crossObjectMgr.findCrossObject(Long.parseLong(callback.toString()));
        if (crossObjectOrNull != null) {
            crossObject = new CrossObjectWrapper(crossObjectOrNull);
        } else {
            throw new IllegalStateException("Failed to create or retrieve CrossObject with response: " + callback);
        }
    }

    /**
     * 由javascript生命周期对象进行初始化
     * @param args 由javascript生命周期的对象
     */
    public final void init(Object... args) {
        Intrinsics.checkNotNullParameter(args, "args");
        if (crossObject != null) {
            crossObject.onCrossMethod(
                    new RequestPayload("#SETDATA",
                            BridgeJsonUtil.INSTANCE.toJson(args),
                            crossObjectMgr.scheduler,
                            crossObjectMgr.worker)
            );
        }
    }

    public final boolean isSupport() {
        return crossObject != null;
    }

    /**
     * 在Native生命周期进行跨javascript生命周期调用
     * @param method 调用javascript生命周期对象中的方法
     * @param args 向javascript进行调用的参数
     */
    public final void call(String method, Object... args) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(args, "args");
        if (crossObject == null) {
            return;
        }

        // The list starts as a copy of args so that positions line up. Each argument the pool
        // accepts is replaced by its pool JSON, while nulls, strings and wrapper types stay as
        // given. For example, ("a", listener) becomes ["a", pool JSON of listener].
        ArrayList<Object> result = CollectionsKt.arrayListOf(args);
        Object outcome;
        try {
            int index = 0;
            for (Object arg : args) {

                PoolObject poolObject = JavaObjectPool.INSTANCE.putObject(arg);
                if (poolObject != null) {
                    result.set(index, poolObject.toJson());
                }

                index++;
            }
            outcome = Unit.INSTANCE;
        } catch (Throwable throwable) {
            outcome = ResultKt.createFailure(throwable);
        }
        // A failure while pooling is only printed. The call is still sent, with the arguments up
        // to the failing one replaced and the rest left as given.
        Throwable throwable = ResultWrapper.exceptionOrNull(outcome);
        if (throwable != null) {
            throwable.printStackTrace();
        }

        call(crossObject, method, BridgeJsonUtil.INSTANCE.toJson(result));
    }

    private void call(CrossObject crossObject, String methodName, String jsonArguments) {
        crossObject.onCrossMethod(
                new RequestPayload(methodName,
                        jsonArguments,
                        crossObjectMgr.scheduler,
                        crossObjectMgr.worker)
        );
    }

    public final void setCrossObject(CrossObject crossObjectOrNull) {
        crossObject = crossObjectOrNull;
    }

    public final CrossObject getCrossObject() {
        return crossObject;
    }

    public final ObjectManager getCrossObjectMgr() {
        return crossObjectMgr;
    }
}
