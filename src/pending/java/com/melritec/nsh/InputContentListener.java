/*
 * Passes each content insertion, with its stored InputBox, to InputContent.receive and returns
 * that result as the content left unhandled.
 */
package com.melritec.nsh;

import android.view.ContentInfo;
import android.view.OnReceiveContentListener;
import android.view.View;

public final class InputContentListener implements OnReceiveContentListener {
    public final InputBox input;

    public InputContentListener(final InputBox input) {
        this.input = input;
    }

    @Override
    public final ContentInfo onReceiveContent(final View view, final ContentInfo content) {
        return InputContent.receive(input, view, content);
    }
}
