/*
 * A network's express feed loader; its callback is typed to AdapterExpressFeedSession.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterExpressFeedLoader {
    void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterExpressFeedSession> callback);
}
