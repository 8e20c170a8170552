/*
 * Filters files by kind. Kind 0 accepts regular files whose names do not start with a dot. Kind 1
 * accepts files passing an external log-file check. Any other value accepts files that
 * CacheFileResolver reports as cache files.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.file.CacheFileResolver;
import com.u3d.webglhost.runtime.TJGameHandle;

import java.io.File;
import java.io.FileFilter;

public final class SwitchingFileFilter implements FileFilter {
    public final int kind;

    public SwitchingFileFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.kind) {
            case 0:
                return file.isFile() && !StringFunctionsKt.startsWith(file.getName(), ".", false);
            case 1:
                return TJGameHandle.isLogFile(file);
            default:
                return CacheFileResolver.isCacheFile(file);
        }
    }
}
