/*
 * Holds a mutable set of playback and track attributes, and the factory fills defaults so a fresh
 * instance never carries null strings.
 */
package unnamed;

public final class PlaybackState {
    public String source;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;
    public long positionMs;
    public long startMs;
    public long endMs;
    public String codec;
    public String mimeType;
    public String language;
    public String label;
    public int type;
    public String tag;
    public long timeU;
    public long timeV;
    public long timeW;
    public long timeX;
    public long timeY;
    public int channels;
    public int sampleRate;
    public int width;
    public int height;
    public boolean flagR;
    public boolean flagS;
    public boolean flagT;
    public int bitrate;

    /**
     * Builds an instance for the given type. startMs and endMs start at -1, and every String field
     * starts empty. All other numeric and boolean fields keep Java's zero or false defaults.
     */
    public static PlaybackState create(int type) {
        PlaybackState value = new PlaybackState();
        value.startMs = -1L;
        value.endMs = -1L;
        value.codec = "";
        value.mimeType = "";
        value.language = "";
        value.label = "";
        value.tag = "";
        value.source = "";
        value.type = type;
        return value;
    }
}
