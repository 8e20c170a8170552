/*
 * Mutable pair of a boolean flag and a string; the no-argument constructor gives false and an
 * empty string, and of(text) gives false with that text.
 */
package unnamed;

public final class FlaggedText {
    public boolean flag;
    public String text;

    public FlaggedText() {
        this.flag = false;
        this.text = "";
    }

    public static FlaggedText of(String text) {
        return new FlaggedText(false, text);
    }

    public FlaggedText(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }
}
