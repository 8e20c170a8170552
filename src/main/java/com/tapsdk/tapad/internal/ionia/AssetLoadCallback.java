/*
 * Hands an asynchronous security module load to a waiting thread: onLoaded or onFailure stores its
 * module or error in a shared reference and then counts the latch down, so a thread waiting on the
 * latch reads the outcome afterwards.
 */
package com.tapsdk.tapad.internal.ionia;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.WasmModule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Waits out a security module load: the module or the error is kept, then the latch opens. */
public final class AssetLoadCallback implements LoadCallback {
    public final AtomicReference<WasmModule> reference;
    public final CountDownLatch latch;
    public final AtomicReference<Throwable> error;

    public AssetLoadCallback(AtomicReference<WasmModule> reference, CountDownLatch latch,
                             AtomicReference<Throwable> error) {
        this.reference = reference;
        this.latch = latch;
        this.error = error;
    }

    @Override
    public void onLoaded(WasmModule module) {
        // Stored before countDown, so a thread released from await sees the module.
        reference.set(module);
        latch.countDown();
    }

    @Override
    public void onFailure(Exception failure) {
        error.set(failure);
        latch.countDown();
    }
}
