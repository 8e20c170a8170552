package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.exceptions.ClientException;

import java.util.List;

/**
 * What one group load round reports to: the ads it loaded, or why it ended without one. The
 * format's delivery passes either on to the caller's listener.
 */
public interface AdFailureCallback {
    void onSuccess(List results);

    void onFailure(ClientException error);
}
