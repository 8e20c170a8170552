package com.taptap.instantgame.capability.statistics.tapdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Overlapping setUser calls share one identity request and all hear its result, in arrival order. */
@RunWith(RobolectricTestRunner.class)
public class TapDBIdentityRequestGateTest {

    @Test
    public void overlappingRequestsShareOneAndAreAnsweredInOrder() {
        TapDBIdentityRequestGate<String> gate = new TapDBIdentityRequestGate<>();
        assertTrue(gate.begin("first"));
        assertFalse(gate.begin("second"));
        // A request without a callback joins the one in flight and waits for nothing.
        assertFalse(gate.begin(null));
        assertEquals(Arrays.asList("first", "second"), gate.complete());
        assertFalse(gate.isInFlight());
        // The next call starts a new request with no waiters left from the last one.
        assertTrue(gate.begin(null));
        assertTrue(gate.complete().isEmpty());
    }
}
