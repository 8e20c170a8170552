package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app's FileProviders hand out only the folders their paths files name: H5 photos under
 * cache/h5-photos, WebGL host logs under files/host (the self-update package's provider is used
 * by AppUpdateCallsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppFileProvidersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** FileProvider keeps each authority's roots in a static cache; each test has its own data dir. */
    @org.junit.Before
    public void forgetCachedProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void eachProviderServesOnlyItsOwnFolder() {
        Uri photo = FileProvider.getUriForFile(context, "com.taptap.lite.h5.photos",
                new File(context.getCacheDir(), "h5-photos/a/image-1.jpg"));
        assertEquals("content://com.taptap.lite.h5.photos/h5_photos/a/image-1.jpg", photo.toString());

        Uri log = FileProvider.getUriForFile(context, "com.taptap.lite.u3d.webglhost.fileProvider",
                new File(context.getFilesDir(), "host/logManager-log.txt"));
        assertEquals("content://com.taptap.lite.u3d.webglhost.fileProvider/host/logManager-log.txt", log.toString());

        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(context,
                "com.taptap.lite.h5.photos", new File(context.getCacheDir(), "app-update/lite.apk")));
    }
}
