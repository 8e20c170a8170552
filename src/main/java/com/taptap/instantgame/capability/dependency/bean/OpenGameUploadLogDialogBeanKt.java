/*
 * Converts between one comma-joined string of log file paths and a list of those paths. Joining
 * adds no escaping, so a path that itself contains a comma comes back from the split as two
 * entries.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.util.List;

import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class OpenGameUploadLogDialogBeanKt {
    public static final List<String> toLogFilePathList(String paths) {
        Intrinsics.checkNotNullParameter(paths, "<this>");
        return StringUtils.split(paths, 6, new String[]{","});
    }

    public static final String toLogFilePaths(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        return String.join(",", list);
    }
}
