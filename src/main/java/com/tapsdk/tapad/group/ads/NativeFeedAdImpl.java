package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

/**
 * A native feed ad: the media lays out the network session's parts itself (feedSession: title,
 * images, media view ...) and binds them there; show, click and close are counted by the base.
 */
public final class NativeFeedAdImpl extends AdSessionBase {
    public final AdapterNativeFeedSession feedSession;

    public NativeFeedAdImpl(AdapterNativeFeedSession session) {
        super(session);
        this.feedSession = session;
    }
}
