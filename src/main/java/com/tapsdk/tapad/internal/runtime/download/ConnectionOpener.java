package com.tapsdk.tapad.internal.runtime.download;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Opens a download connection with the task's own redirect and header rules; a range value of null
 * asks for the whole body.
 */
public interface ConnectionOpener {
    HttpURLConnection openConnection(String url, String rangeValue, String ifRangeValue, ConnectionGuard guard)
            throws IOException;
}
