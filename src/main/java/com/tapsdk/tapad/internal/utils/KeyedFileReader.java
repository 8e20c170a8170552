package com.tapsdk.tapad.internal.utils;

import java.io.File;

import org.json.JSONException;

/**
 * The four readers of a keyed value in a file that unnamed.FileReaderAdapter picks by its mode (0 c,
 * 1 a, 2 d, others b).
 */
public interface KeyedFileReader {
    Object a(String key, File file) throws JSONException;

    Object b(String key, File file) throws JSONException;

    Object c(String key, File file) throws JSONException;

    Object d(String key, File file) throws JSONException;
}
