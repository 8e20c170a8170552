package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.taptap.lite.telemetry.TelemetryNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** How the home app's native classes find their library, and the network status the page is told. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void withoutTheCoreLibraryEachFeatureLoadsItsOwn() {
        // No lite_core_jni stands beside the feature libraries, so telemetry loads lite_telemetry_jni.
        TelemetryNative.ensureLoaded();
        assertTrue(TelemetryNative.loaded);

        // After the failed core attempt a missing feature library is reported to its caller.
        try {
            CoreUtils.loadNativeLibrary("lite_no_such_jni");
            fail();
        } catch (UnsatisfiedLinkError expected) {
        }
    }

    @Test
    public void aBlockedNetworkIsNotAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);

        assertEquals(new NetworkStatus(true, false), CoreUtils.getNetworkStatus(context, false));
        assertEquals(new NetworkStatus(false, true), CoreUtils.getNetworkStatus(context, true));
    }
}
