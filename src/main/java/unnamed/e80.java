package unnamed;

/**
 * The listener ContentChangeObserver tells of each content change (the first commit names it only
 * there, under this obfuscated name, and calls onContentChanged on it).
 */
public interface e80 {
    void onContentChanged();
}
