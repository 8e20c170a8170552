/*
 * Adapts the platform View content-receiving API to the ContentPayload and
 * OnReceiveContentListener2 wrappers, converting between wrapper and platform objects on each
 * call.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ReceiveContentCompat {
    public static String[] getMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    public static ContentPayload performReceiveContent(View view, ContentPayload payload) {
        ContentInfo platContentInfo = payload.holder.getContentInfo();
        Objects.requireNonNull(platContentInfo);
        ContentInfo result = view.performReceiveContent(platContentInfo);
        // A null result means the view consumed all the content; returning the same platform
        // object means nothing was consumed, so the original payload is handed back instead of a
        // new wrapper.
        if (result == null) {
            return null;
        }
        return result == platContentInfo
                ? payload
                : new ContentPayload(new DelegatingHolder(result));
    }

    public static void setReceiveContentListener(
            View view, String[] mimeTypes, OnReceiveContentListener2 listener) {
        if (listener == null) {
            view.setOnReceiveContentListener(mimeTypes, null);
        } else {
            view.setOnReceiveContentListener(mimeTypes, new ReceiveContentListenerAdapter(listener));
        }
    }
}
