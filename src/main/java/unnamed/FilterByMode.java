package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.FilenameFilter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

/**
 * Mode 0 accepts names that fully match the native library pattern. Every other mode accepts
 * APK files (WebViewDownloadController.isApkFile).
 */
public final class FilterByMode implements FilenameFilter {
    public final int mode;

    public FilterByMode(int mode) {
        this.mode = mode;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String path) {
        switch (this.mode) {
            case 0:
                Regex regexMatcher = NativeLibActivity.LIBRARY_NAME_PATTERN;
                // A null name fails here, before matching is attempted.
                Intrinsics.checkNotNull(path);
                return regexMatcher.matches(path);
            default:
                return com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController.isApkFile(file, path);
        }
    }
}
