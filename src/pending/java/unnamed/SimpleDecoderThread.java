/*
 * Thread with two jobs, picked by the constructor used. Built from a UsbHidReader, it reads USB
 * input reports in a loop and passes them to the reader's callback. Built from a FrameDecoder, it
 * is named ExoPlayer:SimpleDecoder and calls decodeNext until that returns false.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;

public final class SimpleDecoderThread extends Thread {
    public final int type;
    public final Object target;

    public SimpleDecoderThread(UsbHidReader usbHidReader) {
        super();
        this.type = 0;
        Object obj = usbHidReader;
        this.target = obj;
    }

    public SimpleDecoderThread(FrameDecoder frameDecoder) {
        super("ExoPlayer:SimpleDecoder");
        this.type = 1;
        Object obj = frameDecoder;
        this.target = obj;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        switch(this.type) {
            case 0:
                int maxPacketLength = ((UsbHidReader)this.target).endpoint.getMaxPacketSize();
                byte[] buffer = new byte[maxPacketLength];
                while(((UsbHidReader)this.target).running) {
                    int bytes_received;
                    try {
                        // Each transfer waits at most 1000 ms. A timeout returns a non-positive
                        // count and the loop re-checks running, so clearing running stops the
                        // thread within about a second. An exception ends the thread.
                        bytes_received = ((UsbHidReader)this.target).connection.bulkTransfer(((UsbHidReader)this.target).endpoint, buffer, maxPacketLength, 1000);
                    }
                    catch (Exception e) {
                        Log.v("hidapi", "Exception in UsbDeviceConnection bulktransfer: " + e);
                        return;
                    }
                    if (bytes_received > 0) {
                        // A full packet hands over the shared buffer itself, which the next
                        // transfer overwrites; a shorter one is copied to its exact length.
                        byte[] _buffer = (bytes_received == maxPacketLength) ? buffer : Arrays.copyOfRange(buffer, 0, bytes_received);
                        // While suppressed, reports are still read but dropped.
                        if (((UsbHidReader)this.target).suppressed == false) {
                            ((UsbHidReader)this.target).callback.HIDDeviceInputReport(((UsbHidReader)this.target).deviceId, _buffer);
                        }
                    }
                }
                break;
            default:
                try {
                    while(((FrameDecoder)this.target).decodeNext()) {
                    }
                }
                catch (InterruptedException e2) {
                    // An interrupt during decoding becomes an unchecked IllegalStateException that
                    // ends the thread.
                    throw new IllegalStateException(e2);
                }
        }
    }
}
