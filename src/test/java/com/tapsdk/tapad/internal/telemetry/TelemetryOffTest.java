package com.tapsdk.tapad.internal.telemetry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tapsdk.tapad.internal.observability.TelemetryReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

/** The telemetry core has no delivery policy: the queue stays off and a fact is not sent. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryOffTest {

    @Test
    public void coreRefusesTheConfigSoNothingIsQueued() {
        TelemetryQueue queue = new TelemetryQueue(RuntimeEnvironment.getApplication(), "dirichlet_adn", "device",
                new HashMap(), false);
        assertFalse(queue.enabled);
        assertNull(TelemetryReporter.client);
        assertFalse(TelemetryReporter.sendFactNow(1, Collections.emptyMap()));
    }
}
