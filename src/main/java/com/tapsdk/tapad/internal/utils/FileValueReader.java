package com.tapsdk.tapad.internal.utils;

import java.io.File;

import org.json.JSONException;

/**
 * Reads a value from a file (unnamed.FileReaderAdapter reads through a KeyedFileReader).
 */
public interface FileValueReader {
    Object a(File file) throws JSONException;
}
