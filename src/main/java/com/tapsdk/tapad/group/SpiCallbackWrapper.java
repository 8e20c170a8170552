package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.ads.AdData;

/** Wraps a network session the adapter loaded into the group's ad of its format. */
public interface SpiCallbackWrapper {
    AdData wrap(AdapterAdSession session);
}
