package com.tapsdk.tapad.internal.oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Without the MSA SDK, a GMS service or the vendor's stored id, the OAID sources end with no id. */
@RunWith(RobolectricTestRunner.class)
public class OaidSourcesTest {

    @Test
    public void absentProvidersGiveNoId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No Play services on the device: its id service cannot be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        OaidAggregator manager = new OaidAggregator();
        CountDownLatch done = new CountDownLatch(1);
        manager.allSources.fetchAll(app, done::countDown);
        // Some sources answer through the main thread.
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(25, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        assertEquals("", manager.deviceSource.getOaid());
        assertEquals("", manager.huaweiSource.getOaid());
        assertEquals("", manager.gmsSource.getOaid());
    }
}
