package unnamed;

/**
 * The listener ContentChangeObserver tells of each content change (the first commit names it only
 * there, and calls onContentChanged on it).
 */
public interface ContentChangeListener {
    void onContentChanged();
}
