package com.tapsdk.tapad.internal.runtime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the mediation decision of the Dirichlet WebAssembly core, which is not rebuilt (its
 * signed bundles cannot be checked or run here, so the native stand-in loads none). The native
 * stand-in's event dispatch hands an ad request to {@link #answer} and passes the answer on as the
 * runtime's "onMediationRuntimeResult". No waterfall, bidding or pricing runs: the routes are the
 * publisher settings' own ("routes", each {"space_id", "code_bit":{...}}) for the requested space
 * id, in the order given, and the first that fills wins. Without such a route the answer is a
 * no-fill; no ad is ever made up here.
 */
public final class DecisionStandIn {

    private DecisionStandIn() {
    }

    /** Returns null for an event that is not an ad request (it carries no request_facts). */
    public static String answer(int requestToken, String payload) {
        try {
            JSONObject request = new JSONObject(payload == null ? "" : payload);
            if (!request.has("request_facts")) {
                return null;
            }
            String spaceId = String.valueOf(request.getLong("space_id"));
            JSONObject result = new JSONObject().put("request_token", requestToken).put("schema_version", 1)
                    .put("owner", "shared_rust");
            JSONObject settings = request.optJSONObject("publisher_settings");
            JSONArray given = settings == null ? null : settings.optJSONArray("routes");
            JSONArray routes = new JSONArray();
            for (int i = 0; given != null && i < given.length(); i++) {
                JSONObject route = given.optJSONObject(i);
                if (route != null && route.optJSONObject("code_bit") != null
                        && spaceId.equals(route.optString("space_id"))) {
                    routes.put(new JSONObject().put("route_key", routes.length() + 1)
                            .put("code_bit", route.getJSONObject("code_bit")));
                }
            }
            if (routes.length() == 0) {
                return result.put("outcome", "no_fill").put("reason", "no_route").toString();
            }
            JSONObject load = new JSONObject().put("space_id", spaceId).put("count", 1).put("is_preload", false)
                    .put("double_window", false).put("screen_type", 0);
            return result.put("outcome", "ready").put("request_id", String.valueOf(requestToken))
                    .put("load", load).put("routes", routes).toString();
        } catch (Throwable invalid) {
            return null;
        }
    }
}
