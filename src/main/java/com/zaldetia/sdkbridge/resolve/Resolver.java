/*
 * Sends a method call with arguments to a native cross object. The constructor looks up the cross
 * object once, by the native handle of the given result. The varargs resolve swaps each argument
 * the pool takes for its pool JSON, turns the list into JSON and passes it, with the object's
 * handle and the method name, to the handle-based resolve. That resolve hands all three to the
 * manager's scheduler sender.
 */
package com.zaldetia.sdkbridge.resolve;

import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.PoolObject;
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil;

import java.util.ArrayList;

import unnamed.ObjectManager;
import unnamed.CrossObject;
import unnamed.JsonSender;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import unnamed.ResultWrapper;
import kotlin.Unit;

public class Resolver {
    private final ObjectManager crossObjectMgr;
    private final CrossObject crossObject;

    public Resolver(ResolveResult result, ObjectManager crossObjectMgr) {
        this.crossObjectMgr = crossObjectMgr;
        // This can be null; the varargs resolve then sends nothing.
        this.crossObject = this.crossObjectMgr.findCrossObject(result.getNativeHandle());
    }

    public final void resolve(String method, Object... arguments) {
        if (this.crossObject != null) {
            // Arguments that the object pool takes are passed on as their pool JSON
            ArrayList listNative = CollectionsKt.arrayListOf(arguments);
            Object outcome;
            try {
                int length = arguments.length;
                int i = 0;
                int index = 0;
                while (i < length) {
                    Object arg = arguments[i];
                    int id = index + 1;
                    PoolObject poolArg = JavaObjectPool.INSTANCE.putObject(arg);
                    if (poolArg != null) {
                        listNative.set(index, poolArg.toJson());
                    }
                    i++;
                    index = id;
                }
                outcome = Unit.INSTANCE;
            } catch (Throwable throwable) {
                outcome = ResultKt.createFailure(throwable);
            }
            Throwable error = ResultWrapper.exceptionOrNull(outcome);
            if (error != null) {
                error.printStackTrace();
            }
            resolve(this.crossObject.getNativeHandle(), method, BridgeJsonUtil.INSTANCE.toJson(listNative));
        }
    }

    /**
     * Does not check crossObject, so a caller can target any native handle directly.
     */
    public final void resolve(long nativeHandle, String methodName, String argumentsJson) {
        ObjectManager crossObjectMgr = this.crossObjectMgr;
        JsonSender clock = crossObjectMgr.scheduler;
        clock.send(nativeHandle, methodName, argumentsJson);
    }
}
