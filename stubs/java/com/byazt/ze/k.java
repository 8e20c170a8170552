// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the hook that adds to an ad
// event's JSON before it is sent. Only the one member its implementer ExtraDataAppender overrides.
package com.byazt.ze;

import org.json.JSONException;
import org.json.JSONObject;

public interface k {
    JSONObject k(JSONObject event) throws JSONException;
}
