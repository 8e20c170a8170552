package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad media a launch runs its ads under: the ad SDK's media id, name and key, the client id
 * (NshAdsManager.buildAdConfig turns it into the SDK's DirichletAdConfig) and the media's settings
 * for the ad service (put into the SDK when an init starts). DEFAULT names no media, so the SDK
 * refuses to initialize with it.
 */
public final class AdsConfig {
    public static final AdsConfig DEFAULT = new AdsConfig(0L, "", "", "");

    public final long mediaId;
    public final String mediaName;
    public final String mediaKey;
    public final String clientId;
    public final Map<String, String> settings;

    public AdsConfig(long mediaId, String mediaName, String mediaKey, String clientId) {
        this(mediaId, mediaName, mediaKey, clientId, Collections.emptyMap());
    }

    public AdsConfig(long mediaId, String mediaName, String mediaKey, String clientId, Map<String, String> settings) {
        this.mediaId = mediaId;
        this.mediaName = mediaName;
        this.mediaKey = mediaKey;
        this.clientId = clientId;
        this.settings = settings;
    }

    /**
     * The media the app's config names ("ads": mediaId, mediaName, mediaKey, clientId, and its
     * settings, each kept as text: a list or object as its JSON); DEFAULT when it names none.
     */
    public static AdsConfig fromConfig(NshConfig config) {
        Map ads = config == null ? Collections.emptyMap() : config.ads;
        Object id = ads.get("mediaId");
        long mediaId;
        try {
            mediaId = id == null ? 0L : Long.parseLong(String.valueOf(id));
        } catch (NumberFormatException notANumber) {
            mediaId = 0L;
        }
        if (mediaId <= 0L) {
            return DEFAULT;
        }
        Map<String, String> settings = new LinkedHashMap<>();
        for (Object entry : NshConfig.stringKeyMap(ads.get("settings")).entrySet()) {
            Object value = ((Map.Entry) entry).getValue();
            String text = value instanceof Map ? new JSONObject((Map) value).toString()
                    : value instanceof List ? new JSONArray((List) value).toString() : NshConfig.asString(value);
            if (text != null) {
                settings.put((String) ((Map.Entry) entry).getKey(), text);
            }
        }
        return new AdsConfig(mediaId, text(ads.get("mediaName")), text(ads.get("mediaKey")), text(ads.get("clientId")),
                Collections.unmodifiableMap(settings));
    }

    private static String text(Object value) {
        String text = NshConfig.asString(value);
        return text == null ? "" : text;
    }
}
