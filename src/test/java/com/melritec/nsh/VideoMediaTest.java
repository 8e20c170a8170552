package com.melritec.nsh;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoMediaTest {

    private static final long NOW = 1_800_000_000_000L;

    private static long fresh(Map<String, List<String>> headers, String url) {
        return VideoMedia.freshUntil(headers, url, NOW);
    }

    @Test
    public void cachedVideoStaysFreshOnlyAsLongAsTheServerAndTheUrlAllow() {
        // max-age less the age already spent, capped at 15 minutes.
        assertEquals(NOW + 480_000L, fresh(Map.of("Cache-Control", List.of("max-age=600"), "Age", List.of("120")), null));
        assertEquals(NOW + 900_000L, fresh(Map.of("cache-control", List.of("public, max-age=\"3600\"")), null));
        // Media with no caching headers gets the default ten minutes; a page or JSON gets none.
        assertEquals(NOW + 600_000L, fresh(Map.of("Content-Type", List.of("video/mp4")), null));
        assertEquals(0L, fresh(Map.of("Content-Type", List.of("text/html; charset=utf-8")), null));
        // Any of these makes the response unreusable whatever else is said.
        assertEquals(0L, fresh(Map.of("Cache-Control", List.of("max-age=600, no-store")), null));
        assertEquals(0L, fresh(Map.of("Cache-Control", List.of("max-age=600"), "Vary", List.of("Accept, *")), null));
        // A signed URL that expires sooner caps the freshness.
        long expires = NOW / 1000 + 60;
        assertEquals(expires * 1000, fresh(Map.of("Cache-Control", List.of("max-age=600")),
                "https://cdn.example.invalid/a.mp4?expires=" + expires + "&sign=x"));
    }
}
