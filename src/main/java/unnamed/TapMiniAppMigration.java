/*
 * Room schema migrations for the mini-app database, with one class serving several version steps
 * chosen by variant. The two static instances handle 1→2 and 2→3 through the SupportSQLiteDatabase
 * overload. Variants 2 to 7 take the SQLiteConnection overload and must be constructed with their
 * own start and end versions. Each migrate call runs only the statements for its variant, so a
 * step runs once per matching upgrade.
 */
package unnamed;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.Migration;

import kotlin.jvm.internal.Intrinsics;

/**
 * variant picks the migration body. Variants 0 and 1 run in the SupportSQLiteDatabase overload and 2 to 7
 * in the SQLiteConnection one. Any other value defers to the superclass.
 */
public final class TapMiniAppMigration extends Migration {

    public final int variant;
    /**
     * Variant 0 adds the tapAppId column.
     */
    public static final TapMiniAppMigration MIGRATION_1_2 = new TapMiniAppMigration(1, 2, 0);
    /**
     * Variant 1 rebuilds tap_mini_app with a four-column primary key.
     */
    public static final TapMiniAppMigration MIGRATION_2_3 = new TapMiniAppMigration(2, 3, 1);

    public TapMiniAppMigration(int startVersion, int endVersion, int variant) {
        super(startVersion, endVersion);
        this.variant = variant;
    }

    private final void noOp(SQLiteConnection database) {
    }

    @Override
    public void migrate(SQLiteConnection database) {
        switch (this.variant) {
            case 2:
                // Existing rows get NULL for gameInfo.
                SQLite.execSQL(database, "ALTER TABLE `tap_mini_app` ADD COLUMN `gameInfo` TEXT DEFAULT NULL");
                // full_package rows share tap_mini_app's four-column key. When SQLite enforces
                // foreign keys, they are deleted along with their parent row, but changes to the
                // parent key are not carried over.
                SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `full_package` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `env` TEXT NOT NULL DEFAULT 'release', `packageId` INTEGER NOT NULL DEFAULT 0, `isFullPackage` INTEGER DEFAULT false, `resourceMap` TEXT DEFAULT '', PRIMARY KEY(`miniAppId`, `versionId`, `env`, `packageId`), FOREIGN KEY(`miniAppId`, `versionId`, `env`, `packageId`) REFERENCES `tap_mini_app`(`miniAppId`, `versionId`, `env`, `packageId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                SQLite.execSQL(database, "CREATE UNIQUE INDEX IF NOT EXISTS `index_full_package_miniAppId_versionId_env_packageId` ON `full_package` (`miniAppId`, `versionId`, `env`, `packageId`)");
                // server_version holds at most one row per miniAppId.
                SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `server_version` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `packageId` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`miniAppId`))");
                return;
            case 3:
                SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `tap_mini_app_preload_launch_info` (`miniAppId` TEXT NOT NULL DEFAULT '', `resource` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`miniAppId`))");
                return;
            case 4:
                // SQLite's ADD COLUMN needs a non-null default for a NOT NULL column, so every
                // existing row becomes 'instant'.
                SQLite.execSQL(database, "ALTER TABLE `tap_mini_app` ADD COLUMN `gameType` TEXT NOT NULL DEFAULT 'instant'");
                return;
            case 5:
                // Variant 5 runs no SQL, and break leaves the method without calling the
                // superclass.
                break;
            case 6:
                SQLite.execSQL(database, "ALTER TABLE `tap_mini_app` ADD COLUMN `orientation` TEXT DEFAULT NULL");
                break;
            case 7:
                SQLite.execSQL(database, "ALTER TABLE `tap_mini_app` ADD COLUMN `sceEngineType` TEXT DEFAULT NULL");
                return;
            default:
                // Unknown variants fall back to Migration's own handling for this overload.
                super.migrate(database);
                return;
        }
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        switch (this.variant) {
            case 0:
                // The Kotlin check throws if db is null, naming the parameter "database".
                Intrinsics.checkNotNullParameter(db, "database");
                db.execSQL("ALTER TABLE tap_mini_app ADD COLUMN tapAppId TEXT NOT NULL DEFAULT ''");
                return;
            case 1:
                Intrinsics.checkNotNullParameter(db, "database");
                ContainerLog.logger.debug("TapMiniAppDatabase", "migrate from 2 to 3");
                // SQLite cannot change a primary key with ALTER TABLE, so the table is recreated
                // with packageId and gameType added and the key widened to four columns.
                db.execSQL("CREATE TABLE tap_mini_app_new (\n    miniAppId TEXT NOT NULL DEFAULT '',\n    versionId INTEGER NOT NULL DEFAULT 0,\n    env TEXT NOT NULL DEFAULT 'release',\n    versionName TEXT NOT NULL DEFAULT '',\n    dir TEXT NOT NULL DEFAULT '',\n    tapAppId TEXT NOT NULL DEFAULT '',\n    minRuntimeVersion TEXT NOT NULL DEFAULT '',\n    packageId INTEGER NOT NULL DEFAULT 0,\n    gameType TEXT NOT NULL DEFAULT 'instant',\n    PRIMARY KEY(miniAppId, versionId, env, packageId)\n)");
                // Copies every old row, filling packageId with 0 and gameType with 'instant'.
                db.execSQL("INSERT INTO tap_mini_app_new (miniAppId, versionId, env, versionName, dir, tapAppId, minRuntimeVersion, packageId, gameType)\nSELECT miniAppId, versionId, env, versionName, dir, tapAppId, minRuntimeVersion, 0, 'instant'\nFROM tap_mini_app");
                // The old table must be dropped before the rename, since the name tap_mini_app has
                // to be free for tap_mini_app_new to take it.
                db.execSQL("DROP TABLE tap_mini_app");
                db.execSQL("ALTER TABLE tap_mini_app_new RENAME TO tap_mini_app");
                return;
            default:
                super.migrate(db);
                return;
        }
    }
}
