package unnamed;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The storage manager's two size-cache hooks. Kind 8 forgets an app's cached package sizes in the
 * SCELoadManager store (its counter moves on, so a size measured while the app changes is not
 * kept). Kind 9 is the install listener DownloadManager2 reports to: it takes the unzipped
 * directory ("<root>/<appId>/<version>/<package>/game") and hands its app id to kind 8.
 */
public final class MultiActionFunction implements Function1<Object, Object> {
    public final Object target;
    public final int kind;

    public MultiActionFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 8:
                ((SCELoadManager) this.target).clearMiniApp((String) arg);
                return Unit.INSTANCE;
            case 9: {
                File packageDir = new File((String) arg).getParentFile();
                File versionDir = packageDir != null ? packageDir.getParentFile() : null;
                File appDir = versionDir != null ? versionDir.getParentFile() : null;
                // A path too short to hold an app directory names no app
                if (appDir != null) {
                    ((Function1) this.target).invoke(appDir.getName());
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("MultiActionFunction kind " + this.kind);
        }
    }
}
