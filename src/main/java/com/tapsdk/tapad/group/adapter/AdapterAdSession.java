package com.tapsdk.tapad.group.adapter;

import java.util.Map;

/** One ad an adapter loaded: price and bidding notices, metadata, events, destroy. */
public interface AdapterAdSession {
    void destroy();

    Map<String, Object> getMetadata();

    long getPrice();

    default boolean isValid() {
        return true;
    }

    void sendWin(long winPrice, long secondPrice, String adnId);

    void sendLoss(long winPrice, String adnId, String adnName);

    /** With a loss reason; a network that takes none gets the three-argument notice. */
    default void sendLoss(long winPrice, String adnId, String adnName, String reason) {
        sendLoss(winPrice, adnId, adnName);
    }

    void setEventSink(AdapterAdEventSink eventSink);
}
