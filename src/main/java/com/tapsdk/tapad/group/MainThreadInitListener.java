/*
 * Posts each initialization result as a task through ExecutorUtils.post, so the wrapped listener
 * is not called on the thread that reported it. deliverFailure is the direct call that skips the
 * post.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import unnamed.CallbackDispatcher3;
import unnamed.CallbackTask2;

public final class MainThreadInitListener implements DirichletSdk.InitListener {

    public final DirichletSdk.InitListener listener;

    public MainThreadInitListener(DirichletSdk.InitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInitFail(final int code, final String message) {
        ExecutorUtils.post(new CallbackDispatcher3(listener, code, message, 0x19));
    }

    @Override
    public void onInitSuccess() {
        ExecutorUtils.post(new CallbackTask2(listener, 0xa));
    }

    /**
     * Calls onInitFail synchronously on the caller's thread.
     */
    public static void deliverFailure(DirichletSdk.InitListener listener, int errCode, String message) {
        listener.onInitFail(errCode, message);
    }
}
