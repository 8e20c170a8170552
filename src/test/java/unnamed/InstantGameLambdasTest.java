package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The runtime-start answer as the launcher's request parses it: a missing body gives no answer. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameLambdasTest {

    @Test
    public void aMissingRuntimeStartBodyGivesNull() {
        assertNull(InstantGameLambdas.parseRuntimeStartResponse.invoke(null));
    }
}
