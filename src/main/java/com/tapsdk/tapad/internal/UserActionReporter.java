/*
 * Reports user actions to a core module and turns its answer into Callback calls.
 * reportUserActions validates input and queues work on the shared executor, and loadCoreAndSubmit
 * checks the core runtime and schedules the module load. submitActions registers a result handler,
 * serializes the actions with buildPayload and posts them to the module. The completed flag makes
 * handleSubmitResult act on only the first result, and the submission handle is released by the
 * handler if it is already registered, otherwise by submitActions. Failures before submission go
 * through notifyErrorAsync.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.CoreRuntimeChecker;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.CallbackRunnable2;
import unnamed.ReportTask;

public abstract class UserActionReporter {

    /**
     * Validates the request and queues it on the shared executor; invalid arguments or executor saturation
     * are reported asynchronously. Does nothing without a callback.
     */
    public static void reportUserActions(final UserAction[] actions, final Callback callback) {
        // Without a callback there is nowhere to report, so the request is dropped silently.
        if (callback == null) {
            return;
        }
        final Context context = AppContextHolder.INSTANCE;
        if (context == null || actions == null || actions.length == 0) {
            notifyErrorAsync(callback, "invalid user action request");
            return;
        }
        // When tryExecute returns false the work was not queued, so the caller still gets an error
        // instead of silence.
        final boolean queued = ExecutorUtils.tryExecute(
                new ReportTask(context, actions, callback, 16)
        );
        if (!queued) {
            notifyErrorAsync(callback, "user action executor is saturated");
        }
    }

    /**
     * Input: callback and an already normalized public error message.
     * Output: invoke the public callback error method with DEFAULT_CODE.
     */
    public static void deliverError(final Callback callback, final String message) {
        callback.onError(new AdException(ErrorCodes.DEFAULT_CODE, message));
    }

    /**
     * Ensures the shared runtime is available and loads the core module, then continues with the submission;
     * runtime-preparation failures are delivered as asynchronous errors.
     */
    public static void loadCoreAndSubmit(Context context, UserAction[] actions, Callback callback) {
        try {
            // Any Throwable from the availability check, the runtime lookup or scheduling the load
            // becomes one generic error, so nothing propagates to the caller.
            if (!CoreRuntimeChecker.getInstance().isAvailable(context)) {
                notifyErrorAsync(callback, "shared Core unavailable");
                return;
            }
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            UserActionModuleListener listener = new UserActionModuleListener(
                    context, runtime, actions, callback);
            runtime.runSafely(new CoreModuleLoadTask(listener));
        } catch (Throwable e) {
            notifyErrorAsync(callback, "shared Core initialization failed");
        }
    }

    /**
     * Verifies the module and the ADN publisher, registers a submission handle, then posts the serialized actions;
     * success or error is reported exactly once and the submission handle is released.
     */
    public static void submitActions(final Context context, final DirichletRuntime runtime,
                                      final UserAction[] actions, final Callback callback,
                                      final WasmModule module) {
        if (module == null || !module.hasFunction("user_action_submit")) {
            notifyErrorAsync(callback, "user action reporter unavailable");
            return;
        }
        if (!AdnPublisherHolder.INSTANCE.ensureInitialized(context, runtime, module)) {
            notifyErrorAsync(callback, "ADN publisher is not initialized");
            return;
        }
        // The result may arrive before the handle is stored in registered; these two shared
        // references let either side finish the cleanup.
        final AtomicBoolean completed = new AtomicBoolean(false);
        final AtomicReference<CoreAdInstance> registered = new AtomicReference<>();
        final CoreAdInstance submission = (CoreAdInstance) CoreAdInstance.submit(
                module,
                (event, payload) -> handleSubmitResult(callback, registered, completed, event, payload)
        ).get();
        if (submission == null) {
            notifyErrorAsync(callback, "user action reporter unavailable");
            return;
        }
        registered.set(submission);
        // The result arrived before registration, so the handler found nothing to release.
        // getAndSet(null) ensures only one side releases it, and nothing is posted.
        if (completed.get()) {
            CoreAdInstance early = registered.getAndSet(null);
            if (early != null) {
                early.release();
            }
            return;
        }
        // buildPayload runs inside this try, so an all-null action array or a JSON error is
        // reported through the same path as a failed post.
        try {
            module.postVoidCall(
                    "user_action_submit",
                    Integer.valueOf(submission.instanceId),
                    buildPayload(actions).toString()
            );
        } catch (Throwable e) {
            submission.release();
            if (completed.compareAndSet(false, true)) {
                notifyErrorAsync(callback, "user action submission failed");
            }
        }
    }

    public static void handleSubmitResult(Callback callback,
                                           AtomicReference<CoreAdInstance> registered,
                                           AtomicBoolean completed, String event, String payload) {
        // Only the first result is acted on; any later duplicates are ignored.
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        CoreAdInstance submission = registered.getAndSet(null);
        if (submission != null) {
            submission.release();
        }
        // Any event other than onUserActionSuccess counts as a failure.
        if ("onUserActionSuccess".equals(event)) {
            callback.onSuccess();
            return;
        }
        int code = ErrorCodes.DEFAULT_CODE;
        String message = "user action request failed";
        try {
            // Error details come from the payload: code 7 and message m yield AdException(7, m). A
            // null payload parses as an empty object and keeps both defaults, and a missing key
            // keeps its own default.
            org.json.JSONObject json = new org.json.JSONObject(
                    payload == null ? "{}" : payload);
            code = json.optInt("code", code);
            message = json.optString("message", message);
        } catch (Throwable ignored) {
            // Keep the fallback error for malformed payloads.
        }
        callback.onError(new AdException(code, message));
    }

    public static org.json.JSONObject buildPayload(UserAction[] actions)
            throws org.json.JSONException {
        org.json.JSONArray items = new org.json.JSONArray();
        // Null entries are skipped, so [null, a] yields one item; an array of only nulls throws
        // IllegalArgumentException.
        for (UserAction action : actions) {
            if (action == null) {
                continue;
            }
            items.put(new org.json.JSONObject()
                    .put("action_type", action.actionType)
                    .put("action_time", action.actionTime)
                    .put("amount", action.amount)
                    .put("is_win", action.winStatus));
        }
        if (items.length() == 0) {
            throw new IllegalArgumentException("user actions are empty");
        }
        return new org.json.JSONObject().put("actions", items);
    }

    /**
     * Posts the error notification for the callback to the shared executor.
     */
    public static void notifyErrorAsync(final Callback callback, final String message) {
        ExecutorUtils.execute(new CallbackRunnable2(10, callback, message));
    }

}
