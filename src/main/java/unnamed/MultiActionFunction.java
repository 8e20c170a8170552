package unnamed;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The storage manager's two size-cache hooks and a prompt's answer. Kind 8 forgets an app's cached package sizes in the
 * SCELoadManager store (its counter moves on, so a size measured while the app changes is not
 * kept). Kind 9 is the install listener DownloadManager2 reports to: it takes the unzipped
 * directory ("<appId>/release/<version>/<package>/game", the layout GameCacheUtils measures) and
 * hands its app id to kind 8. Kind 14 hands the player's answer to a full-package prompt to the
 * FullPackCallback that asked (FullPackConfirmStub).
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
                File releaseDir = versionDir != null ? versionDir.getParentFile() : null;
                File appDir = releaseDir != null ? releaseDir.getParentFile() : null;
                // Only release packages have cached sizes; another path names no app here
                if (appDir != null && "release".equals(releaseDir.getName())) {
                    ((Function1) this.target).invoke(appDir.getName());
                }
                return Unit.INSTANCE;
            }
            case 14: {
                // FullPackConfirmStub's answer to the full-package prompt; a call without a
                // confirm callback has no one to tell
                FullPackCallback confirm = (FullPackCallback) this.target;
                if (confirm != null) {
                    confirm.onPreloadConfirmed(Boolean.TRUE.equals(arg));
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("MultiActionFunction kind " + this.kind);
        }
    }
}
