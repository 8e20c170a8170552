/*
 * Value type with language, description and text fields that passes "COMM" to its superclass.
 * equals requires the exact same runtime class and compares all three fields in a null-safe way.
 * hashCode combines the same fields, so equal frames hash alike.
 */
package unnamed;

import java.util.Objects;

public final class CommentFrame extends BaseException {

    public final String language;
    public final String description;
    public final String text;

    public CommentFrame(String language, String description, String text) {
        super("COMM");
        this.language = language;
        this.description = description;
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        CommentFrame otherFrame = (CommentFrame) other;
        return Objects.equals(description, otherFrame.description)
                && Objects.equals(language, otherFrame.language)
                && Objects.equals(text, otherFrame.text);
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is 17*31*31*31 = 506447.
        int result = 17;
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Begins with the id field inherited from the superclass.
        return this.id + ": language=" + this.language + ", description=" + this.description + ", text=" + this.text;
    }
}
