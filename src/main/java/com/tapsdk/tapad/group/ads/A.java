package com.tapsdk.tapad.group.ads;

import android.view.View;

import org.json.JSONObject;

/**
 * The ad loader that AdCallback hands a JSON answer to, with the runnable or the view it was asked
 * for (its only user, which calls its two a members).
 */
public interface A {
    void a(String key, Runnable callback, JSONObject answer);

    void a(View view, JSONObject answer);
}
