package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.u3d.webglhost.storage.StorageData;
import com.u3d.webglhost.storage.StorageInfo;
import com.u3d.webglhost.storage.StorageService;
import com.u3d.webglhost.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void gameStorageIsKeptPerStoreAndSurvivesAReopen() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = context;
        StorageService storage = new StorageService(context, "u3d");
        storage.setStorage("score", new StorageData("42", "number"), false);
        storage.setStorage("token", new StorageData("abc", "string"), true);

        assertEquals("42", storage.getStorage("score", false).data);
        // A key is read only with the flag it was written with.
        assertNull(storage.getStorage("score", true));
        StorageInfo info = storage.getStorageInfo();
        assertEquals(new HashSet<>(Arrays.asList("score", "token")), new HashSet<>(Arrays.asList(info.keys)));
        assertEquals(10240, info.limitSize);
        storage.stop();

        StorageService reopened = new StorageService(context, "u3d");
        assertEquals("abc", reopened.getStorage("token", true).data);
        reopened.removeStorage("token");
        assertNull(reopened.getStorage("token", true));
        reopened.clearStorage();
        assertEquals(0, reopened.getStorageInfo().keys.length);
    }
}
