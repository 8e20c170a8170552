package unnamed;

/**
 * A page's share state, handed out by GameHost.getLaunchSession(): the listener that TapShare's
 * onShareMessage registers for share results, and whether the menu shows the share board
 * (setShareboardHidden turns it off). The menu and share dialogs read it through their
 * IIShareManager wrappers.
 */
public final class AuthPageStyle {
    /** The game's share-result listener, or null while no onShareMessage is active. */
    public ShareCompleteListener tapShare;

    /** Whether the menu shows the share board; shown until the game hides it. */
    public boolean showShare = true;

    public ShareCompleteListener getShareCompleteListener() {
        return tapShare;
    }

    public void setShareCompleteListener(ShareCompleteListener listener) {
        this.tapShare = listener;
    }

    public boolean getShareboardVisible() {
        return showShare;
    }

    public void setShareboardVisible(boolean visible) {
        this.showShare = visible;
    }
}
