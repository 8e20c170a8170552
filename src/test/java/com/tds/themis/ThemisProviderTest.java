/*
 * Attaches ThemisProvider by hand with the app's own authority, as the system does at startup. It
 * checks that the session id the provider sets is "v1-" followed by the hex MD5 of the
 * first-install time, a dash and the process id. It then checks that the download provider can be
 * acquired and returns no cursor for a query.
 */
package com.tds.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Process;

import com.taptap.sdk.themis.lite.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ThemisProviderTest {

    @Test
    public void theStartUpProvidersGiveTheSessionIdAndTheDownloadKitsContext() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As the system starts them: a provider of the app's own package gets the Application.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.taptap.lite.themis";
        new ThemisProvider().attachInfo(context, info);

        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        // For example, an install time of 1000 and pid 1234 hash the text "1000-1234".
        byte[] md5 = MessageDigest.getInstance("MD5").digest((installed + "-" + Process.myPid()).getBytes());
        assertEquals("v1-" + MD5Util.bytesToHexString(md5), Themis.sessionId);

        // The download kit's provider is up and serves no data.
        try (ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.taptap.lite.tapfiledownload")) {
            assertNotNull(client);
            // A null result means the provider serves no rows for any path.
            assertNull(client.query(Uri.parse("content://com.taptap.lite.tapfiledownload/x"), null, null, null, null));
        }
    }
}
