/*
 * Hands the binder from a service binding to a waiting caller through a one-slot queue. Callbacks
 * update state under stateLock: after closeConnection no binder is queued, and after a failed
 * binding a failure holder is queued and later connects are ignored. Each change is mirrored into
 * the static BINDER_QUEUE shared by all instances.
 */
package com.taptap.sdk.themis.lite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.BinderHolder;

/**
 * ServiceConnection implementation that can be used to receive the service binder on a
 * LinkedBlockingQueue.
 */
public final class ThemisServiceConnection implements ServiceConnection {
    /**
     * Offered on a failed binding so a waiting pollBinder wakes at once instead of waiting out its
     * timeout.
     */
    private static final BinderHolder BINDING_FAILED = new BinderHolder(null);
    private final Object stateLock = new Object();  // synchronization lock
    /**
     * Holds at most one entry; every writer clears before offering so offer never fails on a full
     * slot.
     */
    private final LinkedBlockingQueue<BinderHolder> binderQueue = new LinkedBlockingQueue<>(1);
    private boolean closed = false;
    private boolean bindingFailed = false;

    /**
     * Once bindingFailed is set, onServiceConnected and onServiceDisconnected no longer change
     * either queue.
     */
    private void signalBindingFailure() {
        synchronized (stateLock) {
            if (!closed) {
                bindingFailed = true;
                binderQueue.clear();
                binderQueue.offer(BINDING_FAILED);
                BINDER_QUEUE.clear();
            }
        }
    }

    public void closeConnection() {
        synchronized (stateLock) {
            closed = true;
            binderQueue.clear();
            BINDER_QUEUE.clear();
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        signalBindingFailure();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        signalBindingFailure();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (stateLock) {
            if (!closed) {
                if (!bindingFailed) {
                    binderQueue.clear();
                    binderQueue.offer(new BinderHolder(service));
                    BINDER_QUEUE.clear();
                    BINDER_QUEUE.offer(service);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (stateLock) {
            // Keeps the failure holder in place; otherwise removes the stale binder so a later
            // poll waits for a reconnect.
            if (!bindingFailed) {
                binderQueue.clear();
                BINDER_QUEUE.clear();
            }
        }
    }

    /**
     * Waits up to timeout milliseconds without holding stateLock, so callbacks can still deliver;
     * returns null on timeout. Taking the entry empties the queue, so a second call waits again.
     */
    public IBinder pollBinder(long timeout) throws InterruptedException {
        BinderHolder holder = binderQueue.poll(timeout, TimeUnit.MILLISECONDS);
        if (holder == null) {
            return null;
        } else {
            return holder.binder;
        }
    }

    @Deprecated
    public final static LinkedBlockingQueue<IBinder> BINDER_QUEUE = new LinkedBlockingQueue<>(1);
}
