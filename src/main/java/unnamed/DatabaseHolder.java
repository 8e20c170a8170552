/*
 * Builds the privacy and scope Room databases and publishes suppliers for their DAOs through
 * static volatile fields. init is synchronized and checks the initialized flag first, so after one
 * successful call later calls return without building anything. scopeDb and privacyDb stay null
 * until init has run, so callers must call init before invoking them. joinPath builds each file
 * path from the optional directory.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDao;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDatabase;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDao;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase;

import androidx.room.Room;

import java.util.concurrent.CountDownLatch;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseHolder {
    public static volatile boolean initialized = false;
    public static volatile CountDownLatch initLatch = null;
    public static final DatabaseHolder INSTANCE = new DatabaseHolder();
    public static volatile Function0<ScopeDao> scopeDb = null;
    public static volatile Function0<PrivacyDao> privacyDb = null;

    /**
     * Adds a slash only when the directory lacks one: "data" and "privacy.db" go to concatTriple
     * with "/" between them, while "data/" is joined directly, giving "data/privacy.db" either
     * way.
     */
    public static String joinPath(String directory, String fileName) {
        return !directory.endsWith("/") ? MiscUtils.concatTriple(directory, "/", fileName) : directory.concat(fileName);
    }

    public final synchronized void init(Context context, String directory) {
        synchronized (this) {
            Intrinsics.checkNotNullParameter(context, "context");
            // After the first success this returns at once, so a second call with a different
            // directory still keeps the first databases.
            if (initialized) {
                return;
            }
            // Room is given the application context, not the caller's; checkNotNull throws if it
            // is null.
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNull(applicationContext);
            String privacyName = "privacy.db";
            // A null directory leaves the bare file name, which Room opens in the app's default
            // database location.
            if (directory != null && (privacyName = joinPath(directory, "privacy.db")) == null) {
                privacyName = "privacy.db";
            }
            PrivacyDatabase privacyDatabase = (PrivacyDatabase) Room.databaseBuilder(applicationContext, PrivacyDatabase.class, privacyName).build();
            String scopeName = "scope.db";
            if (directory != null && (scopeName = joinPath(directory, "scope.db")) == null) {
                scopeName = "scope.db";
            }
            ScopeDatabase scopeDatabase = (ScopeDatabase) Room.databaseBuilder(applicationContext, ScopeDatabase.class, scopeName).build();
            // Both suppliers are written before the volatile initialized flag, so a thread that
            // reads initialized as true also sees them set.
            privacyDb = privacyDatabase::getPrivacyDao;
            scopeDb = scopeDatabase::getScopeDao;
            initialized = true;
        }
    }
}
