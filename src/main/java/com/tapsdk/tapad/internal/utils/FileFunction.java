package com.tapsdk.tapad.internal.utils;

import java.io.File;

/**
 * One step applied to a file (FileDispatchFunction routes it to a device id file operation).
 */
public interface FileFunction {
    Object apply(File file);
}
