package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One link offered to the app by an intent, waiting in LinkValidator until the page takes it. A
 * rejected link keeps no URL: only its reject code and its original length in bytes; coverKey tells
 * repeats of the same offer apart.
 */
public final class DeeplinkEvent {
    public final String id;
    public final String link;
    public final String referrer;
    public final String sender;
    public final String phase;
    public final long receivedAt;
    public final int bytes;
    public final String rejectCode;
    public final String appChannel;
    public final String appChannelSource;
    public final String coverKey;

    public DeeplinkEvent(String id, String link, String referrer, String sender, String phase, long receivedAt,
                         int bytes, String rejectCode, String appChannel, String appChannelSource, String coverKey) {
        this.id = id;
        this.link = link;
        this.referrer = referrer;
        this.sender = sender;
        this.phase = phase;
        this.receivedAt = receivedAt;
        this.bytes = bytes;
        this.rejectCode = rejectCode;
        this.appChannel = appChannel;
        this.appChannelSource = appChannelSource;
        this.coverKey = coverKey;
    }

    /** The page's view of the link; absent values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("url", link);
        json.putOpt("referrer", referrer);
        json.putOpt("sender", sender);
        json.put("phase", phase);
        json.put("received_at", receivedAt);
        json.put("bytes", bytes);
        json.putOpt("reject_code", rejectCode);
        json.putOpt("app_channel", appChannel);
        json.putOpt("app_channel_source", appChannelSource);
        return json;
    }
}
