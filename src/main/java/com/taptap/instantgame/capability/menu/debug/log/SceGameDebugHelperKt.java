/*
 * Finds where runtime logs live and which one is newest. SceGameDebugHelper resolves the folder
 * once in its constructor and searches it on each upload. Only files accepted by
 * LatestDradaBexLogFilter are candidates.
 */
package com.taptap.instantgame.capability.menu.debug.log;

import java.io.File;
import java.util.Comparator;

import kotlin.collections.ArraysKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.FilesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.jvm.internal.Intrinsics;

public final class SceGameDebugHelperKt {
    // Picks the most recently modified runtime log; equal times are ordered by file name.
    public static final File findLatestDradaBexRuntimeLog(File logFolder) {
        Intrinsics.checkNotNullParameter(logFolder, "logFolder");
        File[] files = logFolder.listFiles();
        // listFiles gives null when the folder is missing or not a directory, and the method then
        // returns null.
        if (files != null) {
            Sequence latestLogFileSeq = SequencesKt.filter(
                    files.length == 0 ? SequencesKt.emptySequence() : ArraysKt.asSequence(files),
                    LatestDradaBexLogFilter.INSTANCE);
            Comparator byLastModified = new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    return ComparisonsKt.compareValues(((File) a).lastModified(), ((File) b).lastModified());
                }
            };
            // maxWithOrNull returns null when no file passes the filter.
            return (File) SequencesKt.maxWithOrNull(latestLogFileSeq, new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    int h = byLastModified.compare(a, b);
                    if (h != 0) {
                        return h;
                    }
                    // Ties on modification time go to the larger name, so "dradabex_runtime_2.log"
                    // wins over "dradabex_runtime_1.log".
                    return ComparisonsKt.compareValues(((File) a).getName(), ((File) b).getName());
                }
            });
        }
        return null;
    }

    public static final File resolveDradaBexRuntimeLogFolder(File dradaBexFilesDir) {
        Intrinsics.checkNotNullParameter(dradaBexFilesDir, "dradaBexFilesDir");
        // For a files directory "/f", this returns "/f/logs/game".
        return FilesKt.resolve(dradaBexFilesDir, "logs/game");
    }
}
