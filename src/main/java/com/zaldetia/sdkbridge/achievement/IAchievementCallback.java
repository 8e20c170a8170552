/*
 * Turns native achievement events into typed callbacks. _init creates two CallbackHandleResult
 * handlers, puts them in JavaObjectPool and writes their handle ids into the methods map under
 * onAchievementSuccess and onAchievementFailure. When an event arrives, onAchievement picks a
 * branch by that name, reads positional values from the result's argument array and calls the
 * abstract onAchievementSuccess or onAchievementFailure that a subclass implements. The static
 * dispatch methods send a result down the same path.
 */
package com.zaldetia.sdkbridge.achievement;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.MultiMethodCallback;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.Map;

import unnamed.CallbackHandleResult;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public abstract class IAchievementCallback extends MultiMethodCallback {
    /**
     * Handler created by _init for the failure key; setFailure can replace it.
     */
    private IHandleResult failure;
    private IHandleResult success;

    /**
     * Calls onAchievement under the failure name, so the result goes through the same parsing as a
     * native event.
     */
    private static final void forwardFailure(IAchievementCallback callback, ResultObject result) {
        Intrinsics.checkNotNullParameter(callback,"this$0");
        Intrinsics.checkNotNullParameter(result,"result");
        callback.onAchievement("onAchievementFailure", result);}

    /**
     * Calls onAchievement under the success name, so the result goes through the same parsing as a
     * native event.
     */
    private static final void forwardSuccess(IAchievementCallback callback, ResultObject result) {
        Intrinsics.checkNotNullParameter(callback,"this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        callback.onAchievement("onAchievementSuccess", result);}

    /**
     * Public static entry that reaches the private forwardFailure.
     */
    public static void dispatchFailure(IAchievementCallback callback,ResultObject result) {
        forwardFailure(callback,result);
    }

    public static void dispatchSuccess(IAchievementCallback callback,ResultObject result) {
        forwardSuccess(callback ,result);
    }

    /**
     * The fields hold both handlers before pooling starts, so they stay set even if pooling
     * throws. A null pool object or a null handle id is stored as an empty string. Any exception
     * is caught and not rethrown, so _init returns normally and the map may then lack one or both
     * keys.
     */
    @Override
    public void _init(Map<String, String> methods) {
        Intrinsics.checkNotNullParameter(methods ,"methods");
        this.success = new CallbackHandleResult(this,0);
        IHandleResult handleResult = new CallbackHandleResult(this,1);
        this.failure = handleResult;
        try {
            JavaObjectPool pool = JavaObjectPool.INSTANCE;
            PoolObject successHandle2PoolObj = pool.putObject(this.success);
            PoolObject failHandle2PoolObj = pool.putObject(handleResult);
            String failHandleId = null;
            String successHandleId = successHandle2PoolObj != null ? successHandle2PoolObj.getHandleId() : null;
            methods.put("onAchievementSuccess", successHandleId != null ? successHandleId : "");
            if(failHandle2PoolObj != null) failHandleId = failHandle2PoolObj.getHandleId();
            methods.put("onAchievementFailure", failHandleId != null ? failHandleId : "");
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
    }

    public final IHandleResult getFailure() {
        return this.failure;
    }

    public final IHandleResult getSuccess() {
        return this.success;
    }


    public abstract void onAchievementFailure(String status, long code, String reason);

    public abstract void onAchievementSuccess(long type, AchievementResult result);

    @Override
    public  void onAchievement(String name, ResultObject result) {
        Intrinsics.checkNotNullParameter(name ,"name");
        Intrinsics.checkNotNullParameter(result,"result");
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("onAchievementSuccess")) {
                // type stays 0 when the array is missing or its first value can't be read: args
                // [3] give 3, while an empty array makes get(0) throw, which is caught and leaves
                // 0.
                long type = 0;
                try {
                    JsonArray argsArray = result.getArgsArray();
                    if (argsArray != null) {
                        JsonElement jsonElement = argsArray.get(0);
                        if (jsonElement != null) {
                            type = jsonElement.getAsLong();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Built from the whole ResultObject rather than the argument array, so it is
                // created even when reading type failed.
                AchievementResult achievementResult = AchievementResult.Companion.obtainResult(result);

                onAchievementSuccess(type, achievementResult);
            } else if (name.equals("onAchievementFailure")) {
                // Arguments are positional: status at 0, id at 1 and reason at 2. All three are
                // read in order inside one try, so an exception leaves that value and every later
                // one at its default; args ["x"] give status "x", id 0 and an empty reason.
                String status ="";
                long achId = 0;
                String reason = "";
                try {
                    JsonArray argsArray = result.getArgsArray();
                    if (argsArray != null) {
                        JsonElement statusElement = argsArray.get(0);
                        if (statusElement != null) {
                            status = statusElement.getAsString();
                        }
                    }
                    // Keeps status non-null for the subclass callback.
                    if (status == null) {
                        status = "";
                    }
                    if (argsArray != null) {
                        JsonElement idElement = argsArray.get(1);
                        if (idElement != null) {
                            achId = idElement.getAsLong();
                        }
                    }
                    if (argsArray != null) {
                        JsonElement reasonElement = argsArray.get(2);
                        if (reasonElement != null) {
                            reason = reasonElement.getAsString();
                        }
                    }
                    if (reason == null) {
                        reason = "";
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Runs even after a parsing exception, with whatever defaults remain.
                onAchievementFailure(status,achId, reason);
            }
        }
    }

    public final void setFailure(IHandleResult iHandleResult) {
        this.failure = iHandleResult;
    }

    public final void setSuccess(IHandleResult iHandleResult) {
        this.success = iHandleResult;
    }
}
