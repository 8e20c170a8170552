/*
 * Returns the received content object unchanged from onReceiveContent.
 */
package unnamed;

public final class IdentityContentReceiver implements ContentInfoReceiver {
    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat contentInfoCompat) {
        return contentInfoCompat;
    }
}
