package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExtraDataAppender implements com.byazt.ze.k {
    public final JSONObject extraData;

    public ExtraDataAppender(JSONObject extraData) {
        this.extraData = extraData;
    }

    @Override
    public final JSONObject k(JSONObject json) throws JSONException {
        // Stores the held object under "ad_extra_data" and returns the object passed in.
        json.put("ad_extra_data", extraData);
        return json;
    }
}
