package com.tapsdk.tapad.internal.utils;

import java.io.File;

/**
 * The device id store's file operations that FileDispatchFunction routes to. The DeviceIdStore in
 * this build is the preference-backed store written from its other callers and has none of them,
 * so this type has its own name.
 */
public interface DeviceIdFiles {
    Object loadFromFile(File file);

    Object parseFile(File file);

    Object readFile(File file);

    Object processFile(File file);
}
