package unnamed;

import android.os.RemoteException;

import java.io.File;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The storage manager's two size-cache hooks and a prompt's answer. Kind 8 forgets an app's cached package sizes in the
 * SCELoadManager store (its counter moves on, so a size measured while the app changes is not
 * kept). Kind 9 is the install listener SubpackageDownloadManager reports to: it takes the unzipped
 * directory ("<appId>/release/<version>/<package>/game", the layout GameCacheUtils measures) and
 * hands its app id to kind 8. Kind 14 hands the player's answer to a full-package prompt to the
 * FullPackCallback that asked (FullPackConfirmStub). Kind 16 is an alert dialog's confirm for
 * another process (ShowAlertDialogAction): the answer goes over the binder on the dialog's scope.
 */
public final class MultiActionFunction implements Function1<Object, Object> {
    public final Object target;
    public final int kind;

    public MultiActionFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public MultiActionFunction(CoroutineScope scope, IDialogCallback callback) {
        this(new Pair<>(scope, callback), 16);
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
            case 16: {
                Pair pair = (Pair) this.target;
                IDialogCallback callback = (IDialogCallback) pair.getSecond();
                Function2<CoroutineScope, Object, Object> confirm = (scope, continuation) -> {
                    try {
                        callback.onConfirm();
                    } catch (RemoteException e) {
                        // The asking process is gone; no one waits for the answer.
                    }
                    return Unit.INSTANCE;
                };
                BuildersKt.launch((CoroutineScope) pair.getFirst(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (Function2) confirm);
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("MultiActionFunction kind " + this.kind);
        }
    }
}
