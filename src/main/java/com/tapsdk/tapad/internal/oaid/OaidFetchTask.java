/*
 * Waits up to 10 seconds for a Future that holds an OaidPair and passes the outcome to an
 * OaidCallback through ExecutorUtils.post. On success the pair is posted inside a
 * TaskDispatchRunnable. On a timeout or any other exception the future is cancelled with
 * interruption, and an error OaidInfo from the client is posted in an OaidTask: code 2003 for a
 * timeout, 2004 otherwise. The static helpers hand a result, or an error with an empty OAID, to
 * the callback.
 */
package com.tapsdk.tapad.internal.oaid;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.tapsdk.tapad.internal.util.OaidPair;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import unnamed.OaidTask;
import unnamed.TaskDispatchRunnable;

/**
 * OAID 获取任务包装器
 * 等待 MsaOaidClient 的获取结果，超时或异常时取消 Future 并回调错误
 */
public final class OaidFetchTask implements Runnable {

    public final MsaOaidClient client;
    public final Future future;
    public final OaidCallback callback;

    public OaidFetchTask(MsaOaidClient client, Future future, OaidCallback callback) {
        this.client = client;
        this.future = future;
        this.callback = callback;
    }

    public static void notifyResult(OaidCallback callback, OaidPair oaidPair) {
        callback.onResult(oaidPair.first, (String) oaidPair.second);
    }

    public static void reportFetchFailure(OaidCallback callback, OaidInfo errorResult) {
        callback.onResult(errorResult, "");
    }

    @Override
    public final void run() {
        try {
            // This fixed 10000 ms wait is separate from the timeout that fetchOaid receives.
            OaidPair result = (OaidPair) this.future.get(10000L, TimeUnit.MILLISECONDS);
            ExecutorUtils.post(new TaskDispatchRunnable(9, callback, result));
        } catch (TimeoutException e) {
            // 超时后取消 Future
            future.cancel(true);
            OaidInfo timeoutResult = this.client.buildErrorResult(2003, "OAID client fetch timeout");
            ExecutorUtils.post(new OaidTask(this.callback, timeoutResult, 1));
        } catch (Exception e) {
            // Covers interruption, execution failure and cancellation of the future.
            e.getMessage();
            // 异常后也确保取消 Future
            future.cancel(true);
            OaidInfo errorResult = this.client.buildErrorResult(2004, "OAID client fetch interrupted");
            ExecutorUtils.post(new OaidTask(this.callback, errorResult, 0));
        }
    }

    public static void reportError(OaidCallback callback, OaidInfo errorResult) {
        callback.onResult(errorResult, "");
    }
}
