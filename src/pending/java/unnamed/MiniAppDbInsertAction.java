/*
 * Function1 whose argument and behavior depend on kind. Kind 0 inserts the TapMiniAppDbInfo on an
 * SQLiteConnection and falls back to an update on constraint errors. Kind 1 passes the info and a
 * coroutine continuation to BridgeUtils.updateDbInfo and returns its result. Any other kind
 * deletes the info through the repository's binder. Cases 0 and the default return
 * VoidResult.INSTANCE, and an argument of the wrong type for the kind fails with
 * ClassCastException.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import android.database.SQLException;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import kotlin.jvm.functions.Function1;

public final class MiniAppDbInsertAction implements Function1 {
    public final int kind;
    public final KeyTracker repository;
    public final TapMiniAppDbInfo info;

    public MiniAppDbInsertAction(KeyTracker repository, TapMiniAppDbInfo info, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.info = info;
    }

    @Override
    public final Object invoke(Object cause) {
        switch (this.kind) {
            case 0: {
                TapMiniAppDbInfo info = this.info;
                SQLiteConnection db = (SQLiteConnection) cause;
                // Insert and update adapters both come from the repository's manager, cast to
                // CameraManagerBase.
                CameraManagerBase manager = (CameraManagerBase) this.repository.manager;
                LangUtils.checkParameterNotNull(db, "connection");
                try {
                    ((EntityInsertAdapter) manager.insertBinder).insert(db, info);
                } catch (SQLException e) {
                    String message = e.getMessage();
                    // A message-less SQLException cannot be matched against the conflict texts, so
                    // it is rethrown.
                    if (message == null) {
                        throw e;
                    }
                    // only constraint violations fall back to an update
                    if (!StringMatching.contains(message, "unique", true)
                            && !StringMatching.contains(message, "2067", false)
                            && !StringMatching.contains(message, "1555", false)) {
                        throw e;
                    }
                    ((EntityDeleteOrUpdateAdapter) manager.updateBinder).handle(db, info);
                }
                return VoidResult.INSTANCE;
            }
            case 1: {
                CoroutineContinuation continuation = (CoroutineContinuation) cause;
                KeyTracker repository = this.repository;
                return BridgeUtils.updateDbInfo(repository, this.info, continuation);
            }
            default: {
                SQLiteConnection db2 = (SQLiteConnection) cause;
                ((DeleteStatementBinder) this.repository.binder).handle(db2, this.info);
                return VoidResult.INSTANCE;
            }
        }
    }
}
