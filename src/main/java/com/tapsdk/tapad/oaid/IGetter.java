package com.tapsdk.tapad.oaid;

/**
 * Receives the outcome of one OAID fetch: the id, or the error that ended it.
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
