package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a bridge call answers and how its arguments are read: results as JSON, function handles, escaped texts. */
@RunWith(RobolectricTestRunner.class)
public class BridgeResultTest {

    @Test
    public void aTextThatLooksLikeAHandleGoesOutEscapedAndComesBackAsText() {
        JsonBuilder result = new JsonBuilder(0);
        result.putString("name", "$12");
        result.putString("plain", "abc");
        assertEquals("{\"name\":\"$\\\"$12\",\"plain\":\"abc\"}", result.toString());

        // The script side hands the same object back as an argument, next to a real handle.
        JsonArray args = JsonParser.parseString("[" + result + ", {\"success\":\"$34\"}]").getAsJsonArray();
        LinkedHashMap<String, Long> handles = new LinkedHashMap<>();
        HostBridge.flattenJsonLeaves(args, handles, "", null);

        assertEquals("$12", args.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, handles.size());
        assertEquals(Long.valueOf(34L), handles.get("1.success"));
    }

    @Test
    public void aJsonAnswerBecomesTheResultOfItsShape() {
        assertTrue(CrossResult.Companion.parse("{\"a\":1}") instanceof JsonBuilder);
        assertTrue(CrossResult.Companion.parse("[1,2]") instanceof JsonArrayBuilder);
        assertEquals("7", CrossResult.Companion.parse("7").toString());
        assertEquals("not json {", CrossResult.Companion.parse("not json {").toString());
        assertEquals("", CrossResult.Companion.success(null).toString());
        assertEquals("unknown", CrossResult.unhandled.toString());
    }
}
