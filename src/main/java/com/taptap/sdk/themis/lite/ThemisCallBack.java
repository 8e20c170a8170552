/*
 * Host-supplied hooks that Themis queries for extra exception text and notifies of state changes.
 */
package com.taptap.sdk.themis.lite;

public interface ThemisCallBack {
    String getExceptionMessage();

    String getExtraMessage();

    String getExtraMessageEx(String str);

    void onHandleThemisState(int i, String str);
}
