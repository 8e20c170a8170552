package com.tds.themis;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ProviderInfo;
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
    public void startUpGivesThisProcessItsSessionId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The system hands a provider of the app's own package the Application as its context.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.taptap.lite.themis";
        new ThemisProvider().attachInfo(context, info);

        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        byte[] md5 = MessageDigest.getInstance("MD5").digest((installed + "-" + Process.myPid()).getBytes());
        assertEquals("v1-" + MD5Util.bytesToHexString(md5), Themis.sessionId);
        assertEquals(35, Themis.sessionId.length());
    }
}
