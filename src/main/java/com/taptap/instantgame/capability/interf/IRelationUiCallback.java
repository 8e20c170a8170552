/*
 * Callback for relation UI screens: shown, closed with a type, or failed.
 */
package com.taptap.instantgame.capability.interf;

public interface IRelationUiCallback {

    void onShown();

    void onClosed(String type);

    void onError(long errCode, String message);
}
