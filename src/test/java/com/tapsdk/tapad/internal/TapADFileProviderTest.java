/*
 * Checks that TapADFileProvider refuses, at attach time, any provider declaration that is exported
 * or that lacks URI-permission grants.
 */
package com.tapsdk.tapad.internal;

import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The APK of an app-install ad is handed to the installer only through this provider's URI grants.
@RunWith(RobolectricTestRunner.class)
public class TapADFileProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds provider metadata with a fixed authority and only the two flags under test.
     */
    private static ProviderInfo info(boolean exported, boolean grants) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.taptap.lite.com.tds.ad.fileprovider";
        info.exported = exported;
        info.grantUriPermissions = grants;
        return info;
    }

    @Test
    public void attachRefusesExportedOrUngrantedProvider() {
        // Exported, even with grants, throws a SecurityException.
        assertThrows(SecurityException.class, () -> new TapADFileProvider().attachInfo(context, info(true, true)));
        // Not exported but without grants also throws a SecurityException.
        assertThrows(SecurityException.class, () -> new TapADFileProvider().attachInfo(context, info(false, false)));
    }
}
