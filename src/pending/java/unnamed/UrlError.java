/*
 * Exception carrying a failure kind passed to BaseException plus an optional category and URL,
 * with value-style equals and hashCode over kind, category and url.
 */
package unnamed;

import java.util.Objects;

public final class UrlError extends BaseException {
    public final String  category;
    public final String  url;

    public UrlError(String failureKind, String httpCategory, String detailsUrl) {
        super(failureKind);
        this.category = httpCategory;
        this.url = detailsUrl;
    }

    @Override
    @SuppressWarnings("EqualsGetClass")
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass comparison keeps subclass instances from equalling a UrlError; kind is
        // dereferenced, so it must be non-null.
        if (null == obj || getClass() != obj.getClass()) return false;
        UrlError that = (UrlError) obj;
        return kind.equals(that.kind) && (Objects.equals(category, that.category)) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        int result = MiscUtils.hashMix(kind, 527, 31);
        result = (result + (category != null ? category.hashCode() : 0)) * 31;
        return result + (url != null ? url.hashCode() : 0);
    }


    @Override
    public String toString() {
        // category is left out, so errors that differ only in category print alike.
        return kind + ": url=" + url;
    }
}
