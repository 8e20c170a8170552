/*
 * When the platform reports a finished PixelCopy, passes its result code with the stored status
 * array and CountDownLatch to TestAgent.recordCopyStatus.
 */
package com.melritec.nsh;

import android.view.PixelCopy;

import java.util.concurrent.CountDownLatch;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final int[] status;
    public final CountDownLatch latch;

    public PixelCopyCallback(int[] iArr, CountDownLatch countDownLatch) {
        this.status = iArr;
        this.latch = countDownLatch;
    }

    @Override
    public final void onPixelCopyFinished(int i) {
        TestAgent.recordCopyStatus(this.status, this.latch, i);
    }
}
