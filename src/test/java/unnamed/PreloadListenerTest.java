/*
 * Registers two Recorder callbacks on an OfflineJobSignal and passes its binder to a
 * PreloadCallbackProxy as remote, the way the main process receives it. Four reports go through
 * the proxy: progress, error, success and cancel. Each must reach both recorders unchanged and in
 * call order. Recorder turns each callback into a string, so the lists can be compared directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-package preload's reports cross the process boundary: what the main process tells its
 * PreloadCallbackProxy reaches the requester's callbacks through the OfflineJobSignal binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadListenerTest {

    @Test
    public void mainProcessReportsReachEveryCallbackOfThePreload() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        OfflineJobSignal signal = new OfflineJobSignal("app-1");
        signal.callbacks.add(new Recorder(first));
        signal.callbacks.add(new Recorder(second));

        // The main process sees only the binder, as MainProcessStub gets it from the parcel.
        IBinder binder = signal.asBinder();
        PreloadCallbackProxy proxy = new PreloadCallbackProxy();
        proxy.remote = binder;
        // 0.25f is exact in binary, so Float's string form is exactly "progress 0.25".
        proxy.setProgress(0.25f);
        proxy.onError(7, "md5 not equal");
        proxy.onSuccess();
        // Cancel still arrives after success: the signal forwards each report and does not stop at
        // the first final one.
        proxy.onCancel();

        List<String> expected = List.of("progress 0.25", "error 7 md5 not equal", "success", "cancel");
        assertEquals(expected, first);
        assertEquals(expected, second);
        // The binder must declare IPreloadListener's descriptor, so a caller on the other side can
        // recognise it as a preload listener.
        assertEquals(IPreloadListener.DESCRIPTOR, binder.getInterfaceDescriptor());
    }

    /**
     * Records each callback as one string, so the order of reports and their arguments can be
     * compared as plain lists.
     */
    private static final class Recorder implements ProgressCallback {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void setProgress(float progress) {
            events.add("progress " + progress);
        }
    }
}
