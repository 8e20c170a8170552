package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The runtime-start answer as the launcher's request parses it, and the downloaded-file check. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameLambdasTest {

    @Test
    public void runtimeStartAnswerIsReadAndAMissingBodyGivesNull() {
        JsonObject body = new JsonObject();
        body.addProperty("envVersion", "develop");
        body.addProperty("forceUpgrade", true);
        RuntimeStartV2Response response =
                (RuntimeStartV2Response) InstantGameLambdas.parseRuntimeStartResponse.invoke(body);
        assertEquals("develop", response.getEnvVersion());
        assertTrue(response.getForceUpgrade());

        assertNull(InstantGameLambdas.parseRuntimeStartResponse.invoke(null));
    }

    @Test
    public void onlyAFileWithContentCountsAsDownloaded() throws Exception {
        File file = File.createTempFile("pkg", ".zip");
        assertEquals(Boolean.FALSE, InstantGameLambdas.isNonEmptyFile.invoke(file));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        assertEquals(Boolean.TRUE, InstantGameLambdas.isNonEmptyFile.invoke(file));
        assertFalse((Boolean) InstantGameLambdas.isNonEmptyFile.invoke(file.getParentFile()));
        file.delete();
    }
}
