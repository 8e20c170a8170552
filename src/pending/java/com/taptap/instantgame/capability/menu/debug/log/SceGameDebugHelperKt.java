package com.taptap.instantgame.capability.menu.debug.log;

import java.io.File;
import java.util.Comparator;

import unnamed.ArraySequence;
import unnamed.EmptyIterable;
import unnamed.FileIo;
import unnamed.FilteringSequence;
import unnamed.ResourceUtils2;
import unnamed.SequenceUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SceGameDebugHelperKt {
    // Picks the most recently modified runtime log; equal times are ordered by file name.
    public static final File findLatestDradaBexRuntimeLog(File logFolder) {
        Intrinsics.checkNotNullParameter(logFolder, "logFolder");
        File[] files = logFolder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then no log is
        // returned.
        if (files != null) {
            FilteringSequence latestLogFileSeq = SequenceUtils.filter(
                    files.length == 0 ? EmptyIterable.INSTANCE : new ArraySequence(files, 0),
                    LatestDradaBexLogFilter.INSTANCE);
            Comparator byLastModified = new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    return ResourceUtils2.compareNullable(((File) a).lastModified(), ((File) b).lastModified());
                }
            };
            return (File) SequenceUtils.maxWith(latestLogFileSeq, new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    int h = byLastModified.compare(a, b);
                    if (h != 0) {
                        return h;
                    }
                    // Without this tie-break, files with equal timestamps could be picked in
                    // directory-listing order, which is not fixed.
                    return ResourceUtils2.compareNullable(((File) a).getName(), ((File) b).getName());
                }
            });
        }
        return null;
    }

    public static final File resolveDradaBexRuntimeLogFolder(File dradaBexFilesDir) {
        Intrinsics.checkNotNullParameter(dradaBexFilesDir, "dradaBexFilesDir");
        // Runtime logs live under the app files dir at logs/game.
        return FileIo.resolve(dradaBexFilesDir, "logs/game");
    }
}
