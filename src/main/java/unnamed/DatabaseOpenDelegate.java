/*
 * Serves as the Room open delegate for four databases, and the constructor overload used decides
 * which one. It stores a selector in dbIndex and keeps the owning database object, and every
 * callback then switches on dbIndex to run that database's table DDL, schema check or open-time
 * setup. Room decides the order of calls: createAllTables on a new file, onPreMigrate before
 * migrations, onValidateSchema to confirm the tables, and onOpen once the connection is ready. The
 * first hash string each constructor passes to the superclass is the same one that createAllTables
 * writes into room_master_table for that database.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase_Impl;
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase_Impl;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDatabase_Impl;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Each instance serves exactly one database for its whole life, since dbIndex and database are
 * final and are set only in the constructors.
 */
public final class DatabaseOpenDelegate extends RoomOpenDelegate {
    /**
     * Selects the schema in every switch: 0 for the privacy database, 1 for resources, 2 for
     * scopes and 3 for mini apps. Switches other than onCreate send 3, and any other value, to
     * their default branch.
     */
    public final int dbIndex;
    /**
     * Owning database, which onOpen casts back to the concrete type matching dbIndex. The pair set
     * in each constructor must stay consistent, or that cast throws ClassCastException.
     */
    public final RoomDatabase database;

    /**
     * Schema version 1. The first hash string must equal the one inserted into room_master_table
     * by case 1 of createAllTables.
     */
    public DatabaseOpenDelegate(ResourceDatabase_Impl ref) {
        super(1, "2bf87144ea73065926184cf64d69a698", "3ea8bd63bbb54de00acd2dd913986215");
        this.dbIndex = 1;
        this.database = ref;
    }

    /**
     * The only database here at schema version 9. It gets index 3 although its constructor is
     * declared second, so the index follows the switch cases rather than the constructor order.
     */
    public DatabaseOpenDelegate(TapMiniAppDatabase_Impl ref) {
        super(9, "ccad17a9e9941ae120e3e5b1d7b6290b", "95ea274df787ff3b8652529db3368b10");
        this.dbIndex = 3;
        this.database = ref;
    }

    /**
     * Version 1, index 2. Its first hash is the one written by case 2 of createAllTables.
     */
    public DatabaseOpenDelegate(ScopeDatabase_Impl ref) {
        super(1, "dcab696a964bc0b624134932a8eb16df", "527b51ac3779cf89e13a4c968cfb032d");
        this.dbIndex = 2;
        this.database = ref;
    }

    /**
     * Version 1, index 0, which pairs it with case 0 of every switch.
     */
    public DatabaseOpenDelegate(PrivacyDatabase_Impl ref) {
        super(1, "8d5797b7dbc2d6f99e3b4b0cb621eaa8", "2003c72aac5dc4053e4213a9e85d4c6e");
        this.dbIndex = 0;
        this.database = ref;
    }

    private final void onCreatePrivacy(SQLiteConnection connection) {
    }

    private final void onPostMigratePrivacy(SQLiteConnection connection) {
    }

    private final void onCreateResource(SQLiteConnection connection) {
    }

    private final void onPostMigrateResource(SQLiteConnection connection) {
    }

    private final void onCreateScope(SQLiteConnection connection) {
    }

    private final void onPostMigrateScope(SQLiteConnection connection) {
    }

    private final void onCreateTapMiniApp(SQLiteConnection connection) {
    }

    private final void onPostMigrateTapMiniApp(SQLiteConnection connection) {
    }

    /**
     * Runs on a new database file. Every statement uses IF NOT EXISTS or INSERT OR REPLACE, so a
     * repeated run on a file that already has the tables leaves them in place and keeps a single
     * master row.
     */
    @Override
    public void createAllTables(SQLiteConnection connection) {
        switch (this.dbIndex) {
            case 0:
                // miniAppId defaults to the empty string, and onValidateSchema expects that
                // default as the text "''", so the two must change together.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `mini_app_privacy` (`miniAppId` TEXT NOT NULL DEFAULT '', `privacyId` INTEGER NOT NULL, `wxPrivacyStatus` INTEGER NOT NULL, `userStatus` INTEGER NOT NULL, `jsonStr` TEXT NOT NULL, PRIMARY KEY(`miniAppId`))");
                // Each branch ends by creating room_master_table and storing its own identity hash
                // in row 42. Room reads that row on later opens to detect a file whose schema no
                // longer matches.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d5797b7dbc2d6f99e3b4b0cb621eaa8')");
                return;
            case 1:
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `mini_game_url_to_md5` (`url` TEXT NOT NULL, `md5` TEXT NOT NULL, `sourceType` INTEGER NOT NULL, PRIMARY KEY(`url`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `mini_game_md5_to_path` (`md5` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`md5`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2bf87144ea73065926184cf64d69a698')");
                return;
            case 2:
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `mini_app_scope` (`scopeName` TEXT NOT NULL, `status` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`scopeName`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dcab696a964bc0b624134932a8eb16df')");
                return;
            default:
                // The primary key spans four columns, so one miniAppId may appear once for each
                // distinct combination of versionId, env and packageId. For example, version 5
                // under env release and version 5 under env debug are two allowed rows.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tap_mini_app` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `env` TEXT NOT NULL DEFAULT 'release', `versionName` TEXT NOT NULL DEFAULT '', `dir` TEXT NOT NULL DEFAULT '', `tapAppId` TEXT NOT NULL DEFAULT '', `minRuntimeVersion` TEXT NOT NULL DEFAULT '', `packageId` INTEGER NOT NULL DEFAULT 0, `gameType` TEXT NOT NULL DEFAULT 'instant', `orientation` TEXT, `gameInfo` TEXT, `sceEngineType` TEXT, PRIMARY KEY(`miniAppId`, `versionId`, `env`, `packageId`))");
                // Each row must point at an existing tap_mini_app row with the same four key
                // values, and deleting that row deletes it too. This holds only on connections
                // where onOpen has switched foreign keys on.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `full_package` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `env` TEXT NOT NULL DEFAULT 'release', `packageId` INTEGER NOT NULL DEFAULT 0, `isFullPackage` INTEGER DEFAULT false, `resourceMap` TEXT DEFAULT '', PRIMARY KEY(`miniAppId`, `versionId`, `env`, `packageId`), FOREIGN KEY(`miniAppId`, `versionId`, `env`, `packageId`) REFERENCES `tap_mini_app`(`miniAppId`, `versionId`, `env`, `packageId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The unique index repeats the table's own primary key columns. onValidateSchema
                // expects it under this exact name, so renaming it here alone makes validation
                // fail.
                SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_full_package_miniAppId_versionId_env_packageId` ON `full_package` (`miniAppId`, `versionId`, `env`, `packageId`)");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `server_version` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `packageId` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`miniAppId`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tap_mini_app_preload_launch_info` (`miniAppId` TEXT NOT NULL DEFAULT '', `resource` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`miniAppId`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ccad17a9e9941ae120e3e5b1d7b6290b')");
                return;
        }
    }

    /**
     * Removes only the entity tables of the selected database, leaving room_master_table in place.
     * The unique index on full_package goes with its table, because SQLite drops a table's indexes
     * along with it.
     */
    @Override
    public void dropAllTables(SQLiteConnection connection) {
        switch (this.dbIndex) {
            case 0:
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `mini_app_privacy`");
                return;
            case 1:
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `mini_game_url_to_md5`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `mini_game_md5_to_path`");
                return;
            case 2:
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `mini_app_scope`");
                return;
            default:
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tap_mini_app`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `full_package`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `server_version`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tap_mini_app_preload_launch_info`");
                return;
        }
    }

    /**
     * Every branch returns without doing anything, so creating a database needs no step beyond
     * createAllTables.
     */
    @Override
    public void onCreate(SQLiteConnection connection) {
        switch (this.dbIndex) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    /**
     * Each branch casts the stored database to its concrete type and initialises that database's
     * invalidation tracker on this connection.
     */
    @Override
    public void onOpen(SQLiteConnection connection) {
        switch (this.dbIndex) {
            case 0:
                PrivacyDatabase_Impl privacyDatabase = (PrivacyDatabase_Impl) this.database;
                privacyDatabase.getInvalidationTracker().internalInit$room_runtime(connection);
                return;
            case 1:
                ResourceDatabase_Impl resourceDatabase = (ResourceDatabase_Impl) this.database;
                resourceDatabase.getInvalidationTracker().internalInit$room_runtime(connection);
                return;
            case 2:
                ScopeDatabase_Impl scopeDatabase = (ScopeDatabase_Impl) this.database;
                scopeDatabase.getInvalidationTracker().internalInit$room_runtime(connection);
                return;
            default:
                TapMiniAppDatabase_Impl tapMiniAppDatabase = (TapMiniAppDatabase_Impl) this.database;
                SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
                tapMiniAppDatabase.getInvalidationTracker().internalInit$room_runtime(connection);
                return;
        }
    }

    @Override
    public void onPostMigrate(SQLiteConnection connection) {
    }

    /**
     * All four branches do the same thing: they drop Room's FTS synchronisation triggers before
     * migrating. None of the schemas declared in this delegate has an FTS table.
     */
    @Override
    public void onPreMigrate(SQLiteConnection connection) {
        switch (this.dbIndex) {
            case 0:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
            case 1:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
            case 2:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
            default:
                DBUtil.dropFtsSyncTriggers(connection);
                return;
        }
    }

    /**
     * Builds the expected TableInfo for each table of the selected database and compares it with
     * what the file holds. A pass carries true and a null message. A failure names the table and
     * its entity class in parentheses, followed by the expected and found descriptions.
     */
    @Override
    public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // Each expected table is compared with what TableInfo.read reads from the connection. The first
        // table that does not match ends validation with false, and tables after it are not
        // checked.
        switch (this.dbIndex) {
            case 0:
                Map map = new HashMap(5);
                // The Column arguments are the name, the SQL type, the not-null flag, the position
                // in the primary key (0 when the column is not part of it), the default as SQL
                // text, and the created-from code. Here miniAppId is position 1 of a single-column
                // key.
                map.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 1, "''", 1));
                map.put("privacyId", new TableInfo.Column("privacyId", "INTEGER", true, 0, null, 1));
                map.put("wxPrivacyStatus", new TableInfo.Column("wxPrivacyStatus", "INTEGER", true, 0, null, 1));
                map.put("userStatus", new TableInfo.Column("userStatus", "INTEGER", true, 0, null, 1));
                map.put("jsonStr", new TableInfo.Column("jsonStr", "TEXT", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("mini_app_privacy", map, new HashSet(0), new HashSet(0));
                // Reads the columns, foreign keys and indexes of the named table from the
                // connection. If the table is absent, what is read cannot equal the expected
                // description, so validation fails.
                TableInfo tableInfoA = TableInfo.read(connection, "mini_app_privacy");
                if (!tableInfo.equals(tableInfoA)) {
                    return new RoomOpenDelegate.ValidationResult(false, "mini_app_privacy(com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoA);
                }
                return new RoomOpenDelegate.ValidationResult(true, null);
            case 1:
                Map map2 = new HashMap(3);
                // url is the sole primary key column, so it has position 1 while md5 and
                // sourceType stay at 0.
                map2.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
                map2.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, 1));
                map2.put("sourceType", new TableInfo.Column("sourceType", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("mini_game_url_to_md5", map2, new HashSet(0), new HashSet(0));
                TableInfo tableInfoA2 = TableInfo.read(connection, "mini_game_url_to_md5");
                if (!tableInfo2.equals(tableInfoA2)) {
                    return new RoomOpenDelegate.ValidationResult(false, "mini_game_url_to_md5(com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoA2);
                }
                Map map3 = new HashMap(2);
                // md5 is the key of this table, whereas in mini_game_url_to_md5 it is an ordinary
                // column with position 0.
                map3.put("md5", new TableInfo.Column("md5", "TEXT", true, 1, null, 1));
                map3.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                TableInfo tableInfo3 = new TableInfo("mini_game_md5_to_path", map3, new HashSet(0), new HashSet(0));
                TableInfo tableInfoA3 = TableInfo.read(connection, "mini_game_md5_to_path");
                if (!tableInfo3.equals(tableInfoA3)) {
                    return new RoomOpenDelegate.ValidationResult(false, "mini_game_md5_to_path(com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoA3);
                }
                return new RoomOpenDelegate.ValidationResult(true, null);
            case 2:
                Map map4 = new HashMap(3);
                map4.put("scopeName", new TableInfo.Column("scopeName", "TEXT", true, 1, null, 1));
                map4.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                map4.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, 1));
                TableInfo tableInfo4 = new TableInfo("mini_app_scope", map4, new HashSet(0), new HashSet(0));
                TableInfo tableInfoA4 = TableInfo.read(connection, "mini_app_scope");
                if (!tableInfo4.equals(tableInfoA4)) {
                    return new RoomOpenDelegate.ValidationResult(false, "mini_app_scope(com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoA4);
                }
                return new RoomOpenDelegate.ValidationResult(true, null);
            default:
                // The capacity of 12 equals the number of tap_mini_app columns put below.
                Map map5 = new HashMap(12);
                map5.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 1, "''", 1));
                // Key positions follow the order of the PRIMARY KEY clause, not the column order.
                // packageId is the eighth column declared, yet its position is 4, after miniAppId
                // at 1, versionId at 2 and env at 3.
                map5.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 2, "0", 1));
                map5.put("env", new TableInfo.Column("env", "TEXT", true, 3, "'release'", 1));
                map5.put("versionName", new TableInfo.Column("versionName", "TEXT", true, 0, "''", 1));
                map5.put("dir", new TableInfo.Column("dir", "TEXT", true, 0, "''", 1));
                map5.put("tapAppId", new TableInfo.Column("tapAppId", "TEXT", true, 0, "''", 1));
                map5.put("minRuntimeVersion", new TableInfo.Column("minRuntimeVersion", "TEXT", true, 0, "''", 1));
                map5.put("packageId", new TableInfo.Column("packageId", "INTEGER", true, 4, "0", 1));
                map5.put("gameType", new TableInfo.Column("gameType", "TEXT", true, 0, "'instant'", 1));
                // The three nullable columns have no default, matching the CREATE statement, where
                // they carry neither NOT NULL nor DEFAULT.
                map5.put("orientation", new TableInfo.Column("orientation", "TEXT", false, 0, null, 1));
                map5.put("gameInfo", new TableInfo.Column("gameInfo", "TEXT", false, 0, null, 1));
                map5.put("sceEngineType", new TableInfo.Column("sceEngineType", "TEXT", false, 0, null, 1));
                TableInfo tableInfo5 = new TableInfo("tap_mini_app", map5, new HashSet(0), new HashSet(0));
                TableInfo tableInfoA5 = TableInfo.read(connection, "tap_mini_app");
                if (!tableInfo5.equals(tableInfoA5)) {
                    return new RoomOpenDelegate.ValidationResult(false, "tap_mini_app(com.taptap.game.launcher.database.TapMiniAppDbInfo).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoA5);
                }
                Map map6 = new HashMap(6);
                map6.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 1, "''", 1));
                map6.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 2, "0", 1));
                map6.put("env", new TableInfo.Column("env", "TEXT", true, 3, "'release'", 1));
                map6.put("packageId", new TableInfo.Column("packageId", "INTEGER", true, 4, "0", 1));
                // isFullPackage and resourceMap are nullable but still have defaults. The expected
                // texts "false" and "''" must match the DEFAULT clauses in createAllTables
                // exactly.
                map6.put("isFullPackage", new TableInfo.Column("isFullPackage", "INTEGER", false, 0, "false", 1));
                map6.put("resourceMap", new TableInfo.Column("resourceMap", "TEXT", false, 0, "''", 1));
                HashSet hashSet = new HashSet(1);
                // The arguments are the referenced table, the on-delete action, the on-update
                // action, then the local and the referenced column lists. Both lists hold the full
                // four-column key in the same order. Delete comes before update here, the reverse
                // of the ON UPDATE and ON DELETE order in the CREATE statement.
                hashSet.add(new TableInfo.ForeignKey("tap_mini_app", "CASCADE", "NO ACTION", Arrays.asList("miniAppId", "versionId", "env", "packageId"), Arrays.asList("miniAppId", "versionId", "env", "packageId")));
                HashSet hashSet2 = new HashSet(1);
                // Expects a unique index over all four columns, each sorted ascending, as created
                // in createAllTables.
                hashSet2.add(new TableInfo.Index("index_full_package_miniAppId_versionId_env_packageId", true, Arrays.asList("miniAppId", "versionId", "env", "packageId"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
                TableInfo tableInfo6 = new TableInfo("full_package", map6, hashSet, hashSet2);
                TableInfo tableInfoA6 = TableInfo.read(connection, "full_package");
                if (!tableInfo6.equals(tableInfoA6)) {
                    return new RoomOpenDelegate.ValidationResult(false, "full_package(com.taptap.game.launcher.database.FullPackageDBInfo).\n Expected:\n" + tableInfo6 + "\n Found:\n" + tableInfoA6);
                }
                Map map7 = new HashMap(3);
                map7.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 1, "''", 1));
                // Only miniAppId is the key of server_version, so versionId and packageId have
                // position 0 here, although they are key parts in tap_mini_app. The table
                // therefore holds at most one row per mini app.
                map7.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0, "0", 1));
                map7.put("packageId", new TableInfo.Column("packageId", "INTEGER", true, 0, "0", 1));
                TableInfo tableInfo7 = new TableInfo("server_version", map7, new HashSet(0), new HashSet(0));
                TableInfo tableInfoA7 = TableInfo.read(connection, "server_version");
                if (!tableInfo7.equals(tableInfoA7)) {
                    return new RoomOpenDelegate.ValidationResult(false, "server_version(com.taptap.game.launcher.database.ServerVersionDBInfo).\n Expected:\n" + tableInfo7 + "\n Found:\n" + tableInfoA7);
                }
                Map map8 = new HashMap(3);
                map8.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 1, "''", 1));
                map8.put("resource", new TableInfo.Column("resource", "TEXT", false, 0, null, 1));
                // timestamp is not null and has no default, so every insert must supply it, unlike
                // the other columns of this table.
                map8.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo8 = new TableInfo("tap_mini_app_preload_launch_info", map8, new HashSet(0), new HashSet(0));
                TableInfo tableInfoA8 = TableInfo.read(connection, "tap_mini_app_preload_launch_info");
                if (!tableInfo8.equals(tableInfoA8)) {
                    return new RoomOpenDelegate.ValidationResult(false, "tap_mini_app_preload_launch_info(com.taptap.game.launcher.database.PreloadLaunchDbInfo).\n Expected:\n" + tableInfo8 + "\n Found:\n" + tableInfoA8);
                }
                // Reached only after all four tables of the mini app database have matched.
                return new RoomOpenDelegate.ValidationResult(true, null);
        }
    }
}
