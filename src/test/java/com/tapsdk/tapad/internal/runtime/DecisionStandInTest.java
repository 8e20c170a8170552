package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdRouteEntry;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTExpressFeedAdLoader;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTManagerHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// An ad request's load command comes from the publisher settings' routes for its space id, in order,
// and the GDT adapter loads the first route's code bit.
@RunWith(RobolectricTestRunner.class)
public class DecisionStandInTest {

    @Test
    public void settingsRoutesForTheSpaceBecomeTheLoadCommand() throws Exception {
        JSONArray routes = new JSONArray()
                .put(route("900", "8001"))
                .put(route("123", "7001"))
                .put(route("123", "7002"));
        JSONObject request = new JSONObject().put("space_id", 123L).put("request_facts", new JSONObject())
                .put("publisher_settings", new JSONObject().put("routes", routes));

        JSONObject command = new JSONObject(DecisionStandIn.answer(5, request.toString()));
        assertEquals("ready", command.getString("outcome"));
        assertEquals("123", command.getJSONObject("load").getString("space_id"));
        JSONArray loaded = command.getJSONArray("routes");
        assertEquals(2, loaded.length());
        AdRouteEntry first = AdRouteEntry.create(loaded.getJSONObject(0).getInt("route_key"),
                loaded.getJSONObject(0).getJSONObject("code_bit"), 1, false, false, 0, null);
        assertEquals(AdNetworkType.AD_GDT, first.network);
        assertEquals(AdType.ExpressFeedAd, first.adType);

        AdapterInitConfig config = new AdapterInitConfig("1200000001", "lite", "key", "client", "channel", "", 0L,
                true, true, true, false, false, false, false, false, false, true, false, false, true, false, false,
                0, 0, false, false, null, null);
        new TapGDTManagerHolder().initialize(RuntimeEnvironment.getApplication(), config, new AdapterInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        List<AdapterExpressFeedSession> sessions = new ArrayList<>();
        new TapGDTExpressFeedAdLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterLoadRequest(first.codeBit, 600, 400, 1, 1, 0L, "", null, false),
                new AdapterLoadCallback<AdapterExpressFeedSession>() {
                    @Override
                    public void onSuccess(List<? extends AdapterExpressFeedSession> ads) {
                        sessions.addAll(ads);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7001", first.codeBit);
        assertEquals(1, sessions.size());

        // A space with no route of its own is a no-fill: no ad is made up.
        JSONObject other = new JSONObject(DecisionStandIn.answer(6, request.put("space_id", 77L).toString()));
        assertEquals("no_fill", other.getString("outcome"));
    }

    private static JSONObject route(String spaceId, String codeBitId) throws Exception {
        return new JSONObject().put("space_id", spaceId).put("code_bit", new JSONObject()
                .put("code_bit_id", codeBitId).put("network_type", 3).put("ad_type", 6));
    }
}
