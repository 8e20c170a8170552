/*
 * Passes the outcome of loading the core module to UserActionReporter. A loaded module continues
 * the submission with the captured context, runtime, actions and callback, and a failure becomes
 * an asynchronous error.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

public final class UserActionModuleListener implements LoadCallback {

    public final Context context;
    public final DirichletRuntime runtime;
    public final UserAction[] actions;
    public final Callback callback;

    public UserActionModuleListener(Context context, DirichletRuntime runtime,
                                    UserAction[] actions, Callback callback) {
        this.context = context;
        this.runtime = runtime;
        this.actions = actions;
        this.callback = callback;
    }

    
    @Override
    public void onLoaded(WasmModule module) {
        UserActionReporter.submitActions(context, runtime, actions, callback, module);
    }

    
    @Override
    public void onFailure(Exception exception) {
        // The exception is not passed on; the callback receives only this fixed message.
        UserActionReporter.notifyErrorAsync(callback, "shared Core module unavailable");
    }

}
