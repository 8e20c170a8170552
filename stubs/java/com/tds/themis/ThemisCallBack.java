package com.tds.themis;

/**
 * Stand-in for the TDS platform SDK's report callback (com.tds.themis.ThemisCallBack), not served
 * by any registry: the text the SDK asks the app for when it builds a report.
 */
public interface ThemisCallBack {
    String getExceptionMessage();

    String getExtraMessage();

    String getExtraMessageEx(String str);

    void onHandleThemisState(int i, String str);
}
