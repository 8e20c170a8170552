package com.melritec.nsh;

import android.content.ClipData;
import android.view.ContentInfo;
import android.widget.EditText;

/**
 * Receives image content offered to the input box's EditText.
 *
 * <p>Only clipboard and input-method content is considered; anything else takes the
 * platform's default path. With {@code pasteInserts} set, URI items are dropped and
 * the remaining items are inserted normally; without it, the content is consumed.
 */
final class InputContent {
    public static void install(EditText view, InputBox input) {
        view.setOnReceiveContentListener(new String[]{"image/*"}, (target, payload) -> receive(input, payload));
    }

    private static ContentInfo receive(InputBox view, ContentInfo payload) {
        int source = payload.getSource();
        // Content from any other source, such as drag and drop, is returned unchanged for the
        // platform's default handling.
        final boolean fresh = source == ContentInfo.SOURCE_CLIPBOARD || source == ContentInfo.SOURCE_INPUT_METHOD;
        if (!fresh) return payload;
        // When pasted returns false with pasteInserts set, the whole payload goes the default path
        // untouched.
        if (!view.pasted(payload.getClip()) && view.pasteInserts) return payload;
        if (view.pasteInserts) {
            ClipData clip = payload.getClip();
            ClipData kept = null;
            // URI items are dropped. kept is built lazily because a ClipData needs a first item.
            // If every item had a URI, control falls through to null and the content is consumed.
            for (int i = 0; i < clip.getItemCount(); i++) {
                ClipData.Item item = clip.getItemAt(i);
                if (item.getUri() != null) continue;
                if (kept == null) {
                    kept = new ClipData(clip.getDescription(), item);
                } else {
                    kept.addItem(item);
                }
            }
            if (kept != null) {
                return new ContentInfo.Builder(payload).setClip(kept).build();
            }
        }
        // A null return tells the platform the content has been consumed.
        return null;
    }

    private InputContent() {}
}
