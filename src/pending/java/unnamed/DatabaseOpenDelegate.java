package unnamed;

import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase_Impl;
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase_Impl;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDatabase_Impl;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Serves one of four databases, chosen by the constructor used. dbIndex and the concrete type in
 * database are always set together, and every switch below depends on that pairing.
 */
public final class DatabaseOpenDelegate extends OpenDelegate {
    public final int dbIndex;
    public final DatabaseBase database;

    public DatabaseOpenDelegate(ResourceDatabase_Impl ref) {
        // The first hash string must equal the identity_hash that createAllTables writes for this
        // same dbIndex (1).
        super(1, "2bf87144ea73065926184cf64d69a698", "3ede72c09b28ed63cdb59d3d017e0119");
        this.dbIndex = 1;
        this.database = ref;
    }

    public DatabaseOpenDelegate(TapMiniAppDatabase_Impl ref) {
        // dbIndex 3 is never matched by a case label, so this database always takes the default
        // branches.
        super(9, "ccad17a9e9941ae120e3e5b1d7b6290b", "953cf5cb6444b0e026faeb13a8ad183e");
        this.dbIndex = 3;
        this.database = ref;
    }

    public DatabaseOpenDelegate(ScopeDatabase_Impl ref) {
        super(1, "dcab696a964bc0b624134932a8eb16df", "52a812e9503913fb37de1e60cd8a3ae9");
        this.dbIndex = 2;
        this.database = ref;
    }

    public DatabaseOpenDelegate(PrivacyDatabase_Impl ref) {
        // dbIndex 0 pairs with PrivacyDatabase_Impl. The casts in onOpen rely on this.
        super(1, "8d5797b7dbc2d6f99e3b4b0cb621eaa8", "20bc01dda4aafcd63f13a414dc90222a");
        this.dbIndex = 0;
        this.database = ref;
    }

    private final void onCreatePrivacy(DatabaseConnection connection) {
    }

    private final void onPostMigratePrivacy(DatabaseConnection connection) {
    }

    private final void onCreateResource(DatabaseConnection connection) {
    }

    private final void onPostMigrateResource(DatabaseConnection connection) {
    }

    private final void onCreateScope(DatabaseConnection connection) {
    }

    private final void onPostMigrateScope(DatabaseConnection connection) {
    }

    private final void onCreateTapMiniApp(DatabaseConnection connection) {
    }

    private final void onPostMigrateTapMiniApp(DatabaseConnection connection) {
    }

    @Override
    public void createAllTables(DatabaseConnection connection) {
        // Each branch creates its tables and then stamps room_master_table with the identity hash
        // passed to the matching constructor. If one side changes without the other, the stored
        // hash no longer matches.
        switch (this.dbIndex) {
            case 0:
                vb2.t("CREATE TABLE IF NOT EXISTS `mini_app_privacy` (`miniAppId` TEXT NOT NULL DEFAULT '', `privacyId` INTEGER NOT NULL, `wxPrivacyStatus` INTEGER NOT NULL, `userStatus` INTEGER NOT NULL, `jsonStr` TEXT NOT NULL, PRIMARY KEY(`miniAppId`))", connection);
                // IF NOT EXISTS lets this run against a file that already has the table without
                // failing.
                vb2.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, so running it
                // again overwrites the row instead of adding one.
                vb2.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d5797b7dbc2d6f99e3b4b0cb621eaa8')", connection);
                return;
            case 1:
                vb2.t("CREATE TABLE IF NOT EXISTS `mini_game_url_to_md5` (`url` TEXT NOT NULL, `md5` TEXT NOT NULL, `sourceType` INTEGER NOT NULL, PRIMARY KEY(`url`))", connection);
                vb2.t("CREATE TABLE IF NOT EXISTS `mini_game_md5_to_path` (`md5` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`md5`))", connection);
                vb2.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                vb2.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2bf87144ea73065926184cf64d69a698')", connection);
                return;
            case 2:
                vb2.t("CREATE TABLE IF NOT EXISTS `mini_app_scope` (`scopeName` TEXT NOT NULL, `status` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`scopeName`))", connection);
                vb2.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                vb2.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dcab696a964bc0b624134932a8eb16df')", connection);
                return;
            default:
                vb2.t("CREATE TABLE IF NOT EXISTS `tap_mini_app` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `env` TEXT NOT NULL DEFAULT 'release', `versionName` TEXT NOT NULL DEFAULT '', `dir` TEXT NOT NULL DEFAULT '', `tapAppId` TEXT NOT NULL DEFAULT '', `minRuntimeVersion` TEXT NOT NULL DEFAULT '', `packageId` INTEGER NOT NULL DEFAULT 0, `gameType` TEXT NOT NULL DEFAULT 'instant', `orientation` TEXT, `gameInfo` TEXT, `sceEngineType` TEXT, PRIMARY KEY(`miniAppId`, `versionId`, `env`, `packageId`))", connection);
                // ON DELETE CASCADE removes full_package rows when their tap_mini_app row is
                // deleted. It only fires while foreign keys are on for the connection, which
                // onOpen sets.
                vb2.t("CREATE TABLE IF NOT EXISTS `full_package` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `env` TEXT NOT NULL DEFAULT 'release', `packageId` INTEGER NOT NULL DEFAULT 0, `isFullPackage` INTEGER DEFAULT false, `resourceMap` TEXT DEFAULT '', PRIMARY KEY(`miniAppId`, `versionId`, `env`, `packageId`), FOREIGN KEY(`miniAppId`, `versionId`, `env`, `packageId`) REFERENCES `tap_mini_app`(`miniAppId`, `versionId`, `env`, `packageId`) ON UPDATE NO ACTION ON DELETE CASCADE )", connection);
                // This unique index covers the same columns as the primary key. onValidateSchema
                // expects it by this exact name, so renaming it here breaks validation.
                vb2.t("CREATE UNIQUE INDEX IF NOT EXISTS `index_full_package_miniAppId_versionId_env_packageId` ON `full_package` (`miniAppId`, `versionId`, `env`, `packageId`)", connection);
                vb2.t("CREATE TABLE IF NOT EXISTS `server_version` (`miniAppId` TEXT NOT NULL DEFAULT '', `versionId` INTEGER NOT NULL DEFAULT 0, `packageId` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`miniAppId`))", connection);
                vb2.t("CREATE TABLE IF NOT EXISTS `tap_mini_app_preload_launch_info` (`miniAppId` TEXT NOT NULL DEFAULT '', `resource` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`miniAppId`))", connection);
                vb2.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
                vb2.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ccad17a9e9941ae120e3e5b1d7b6290b')", connection);
                return;
        }
    }

    @Override
    public void dropAllTables(DatabaseConnection connection) {
        // Only the data tables are dropped. room_master_table is left in place.
        switch (this.dbIndex) {
            case 0:
                vb2.t("DROP TABLE IF EXISTS `mini_app_privacy`", connection);
                return;
            case 1:
                vb2.t("DROP TABLE IF EXISTS `mini_game_url_to_md5`", connection);
                vb2.t("DROP TABLE IF EXISTS `mini_game_md5_to_path`", connection);
                return;
            case 2:
                vb2.t("DROP TABLE IF EXISTS `mini_app_scope`", connection);
                return;
            default:
                vb2.t("DROP TABLE IF EXISTS `tap_mini_app`", connection);
                vb2.t("DROP TABLE IF EXISTS `full_package`", connection);
                vb2.t("DROP TABLE IF EXISTS `server_version`", connection);
                vb2.t("DROP TABLE IF EXISTS `tap_mini_app_preload_launch_info`", connection);
                return;
        }
    }

    @Override
    public void onCreate(DatabaseConnection connection) {
        // No branch does anything. Every dbIndex returns immediately.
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

    @Override
    public void onOpen(DatabaseConnection connection) {
        // Each cast only succeeds because the constructor stored the matching type for this
        // dbIndex. A wrong pairing throws ClassCastException here.
        switch (this.dbIndex) {
            case 0:
                PrivacyDatabase_Impl privacyDatabase = (PrivacyDatabase_Impl) this.database;
                privacyDatabase.internalInitInvalidationTracker(connection);
                return;
            case 1:
                ResourceDatabase_Impl resourceDatabase = (ResourceDatabase_Impl) this.database;
                resourceDatabase.internalInitInvalidationTracker(connection);
                return;
            case 2:
                ScopeDatabase_Impl scopeDatabase = (ScopeDatabase_Impl) this.database;
                scopeDatabase.internalInitInvalidationTracker(connection);
                return;
            default:
                TapMiniAppDatabase_Impl tapMiniAppDatabase = (TapMiniAppDatabase_Impl) this.database;
                vb2.t("PRAGMA foreign_keys = ON", connection);
                tapMiniAppDatabase.internalInitInvalidationTracker(connection);
                return;
        }
    }

    @Override
    public void onPostMigrate(DatabaseConnection connection) {
    }

    @Override
    public void onPreMigrate(DatabaseConnection connection) {
        // Every dbIndex makes the same call, so the branches differ only in form.
        switch (this.dbIndex) {
            case 0:
                vb2.r(connection);
                return;
            case 1:
                vb2.r(connection);
                return;
            case 2:
                vb2.r(connection);
                return;
            default:
                vb2.r(connection);
                return;
        }
    }

    @Override
    public StatusResult onValidateSchema(DatabaseConnection connection) {
        // Each expected table is compared with what qs3.a reads from the connection. The first
        // table that does not match ends validation with false, and tables after it are not
        // checked.
        switch (this.dbIndex) {
            case 0:
                // The capacity matches the column count, here 5.
                Map map = new HashMap(5);
                // The default "''" and the trailing true mirror DEFAULT '' and NOT NULL in the
                // CREATE statement. A change to either side causes a mismatch.
                map.put("miniAppId", new ns3(1, 1, "miniAppId", "TEXT", "''", true));
                map.put("privacyId", new ns3(0, 1, "privacyId", "INTEGER", null, true));
                map.put("wxPrivacyStatus", new ns3(0, 1, "wxPrivacyStatus", "INTEGER", null, true));
                map.put("userStatus", new ns3(0, 1, "userStatus", "INTEGER", null, true));
                map.put("jsonStr", new ns3(0, 1, "jsonStr", "TEXT", null, true));
                qs3 tableInfo = new qs3("mini_app_privacy", map, new HashSet(0), new HashSet(0));
                qs3 tableInfoA = qs3.a("mini_app_privacy", connection);
                if (!tableInfo.equals(tableInfoA)) {
                    // The message gives the expected and found table descriptions so the
                    // difference can be read directly.
                    return new StatusResult(false, "mini_app_privacy(com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoA);
                }
                return new StatusResult(true, null);
            case 1:
                Map map2 = new HashMap(3);
                map2.put("url", new ns3(1, 1, "url", "TEXT", null, true));
                map2.put("md5", new ns3(0, 1, "md5", "TEXT", null, true));
                map2.put("sourceType", new ns3(0, 1, "sourceType", "INTEGER", null, true));
                qs3 tableInfo2 = new qs3("mini_game_url_to_md5", map2, new HashSet(0), new HashSet(0));
                qs3 tableInfoA2 = qs3.a("mini_game_url_to_md5", connection);
                if (!tableInfo2.equals(tableInfoA2)) {
                    return new StatusResult(false, "mini_game_url_to_md5(com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoA2);
                }
                Map map3 = new HashMap(2);
                map3.put("md5", new ns3(1, 1, "md5", "TEXT", null, true));
                map3.put("path", new ns3(0, 1, "path", "TEXT", null, true));
                qs3 tableInfo3 = new qs3("mini_game_md5_to_path", map3, new HashSet(0), new HashSet(0));
                qs3 tableInfoA3 = qs3.a("mini_game_md5_to_path", connection);
                if (!tableInfo3.equals(tableInfoA3)) {
                    return new StatusResult(false, "mini_game_md5_to_path(com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoA3);
                }
                return new StatusResult(true, null);
            case 2:
                Map map4 = new HashMap(3);
                map4.put("scopeName", new ns3(1, 1, "scopeName", "TEXT", null, true));
                map4.put("status", new ns3(0, 1, "status", "INTEGER", null, true));
                map4.put("reason", new ns3(0, 1, "reason", "TEXT", null, true));
                qs3 tableInfo4 = new qs3("mini_app_scope", map4, new HashSet(0), new HashSet(0));
                qs3 tableInfoA4 = qs3.a("mini_app_scope", connection);
                if (!tableInfo4.equals(tableInfoA4)) {
                    return new StatusResult(false, "mini_app_scope(com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoA4);
                }
                return new StatusResult(true, null);
            default:
                Map map5 = new HashMap(12);
                map5.put("miniAppId", new ns3(1, 1, "miniAppId", "TEXT", "''", true));
                // The leading 1 to 4 follow the column order of the composite PRIMARY KEY
                // (miniAppId, versionId, env, packageId). Columns outside the key use 0.
                map5.put("versionId", new ns3(2, 1, "versionId", "INTEGER", "0", true));
                map5.put("env", new ns3(3, 1, "env", "TEXT", "'release'", true));
                map5.put("versionName", new ns3(0, 1, "versionName", "TEXT", "''", true));
                map5.put("dir", new ns3(0, 1, "dir", "TEXT", "''", true));
                map5.put("tapAppId", new ns3(0, 1, "tapAppId", "TEXT", "''", true));
                map5.put("minRuntimeVersion", new ns3(0, 1, "minRuntimeVersion", "TEXT", "''", true));
                map5.put("packageId", new ns3(4, 1, "packageId", "INTEGER", "0", true));
                map5.put("gameType", new ns3(0, 1, "gameType", "TEXT", "'instant'", true));
                // These three columns are nullable in the CREATE statement, so the last argument
                // is false and no default is given.
                map5.put("orientation", new ns3(0, 1, "orientation", "TEXT", null, false));
                map5.put("gameInfo", new ns3(0, 1, "gameInfo", "TEXT", null, false));
                map5.put("sceEngineType", new ns3(0, 1, "sceEngineType", "TEXT", null, false));
                qs3 tableInfo5 = new qs3("tap_mini_app", map5, new HashSet(0), new HashSet(0));
                qs3 tableInfoA5 = qs3.a("tap_mini_app", connection);
                if (!tableInfo5.equals(tableInfoA5)) {
                    return new StatusResult(false, "tap_mini_app(com.taptap.game.launcher.database.TapMiniAppDbInfo).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoA5);
                }
                Map map6 = new HashMap(6);
                map6.put("miniAppId", new ns3(1, 1, "miniAppId", "TEXT", "''", true));
                map6.put("versionId", new ns3(2, 1, "versionId", "INTEGER", "0", true));
                map6.put("env", new ns3(3, 1, "env", "TEXT", "'release'", true));
                map6.put("packageId", new ns3(4, 1, "packageId", "INTEGER", "0", true));
                // The default text "false" must match the DEFAULT clause exactly as written in the
                // CREATE statement.
                map6.put("isFullPackage", new ns3(0, 1, "isFullPackage", "INTEGER", "false", false));
                map6.put("resourceMap", new ns3(0, 1, "resourceMap", "TEXT", "''", false));
                HashSet hashSet = new HashSet(1);
                // Lists the same four columns on both sides, in key order, with CASCADE on delete
                // and NO ACTION on update, as declared in the FOREIGN KEY clause.
                hashSet.add(new ForeignKeyInfo("tap_mini_app", "CASCADE", "NO ACTION", Arrays.asList("miniAppId", "versionId", "env", "packageId"), Arrays.asList("miniAppId", "versionId", "env", "packageId")));
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new IndexInfo("index_full_package_miniAppId_versionId_env_packageId", true, Arrays.asList("miniAppId", "versionId", "env", "packageId"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
                qs3 tableInfo6 = new qs3("full_package", map6, hashSet, hashSet2);
                qs3 tableInfoA6 = qs3.a("full_package", connection);
                if (!tableInfo6.equals(tableInfoA6)) {
                    return new StatusResult(false, "full_package(com.taptap.game.launcher.database.FullPackageDBInfo).\n Expected:\n" + tableInfo6 + "\n Found:\n" + tableInfoA6);
                }
                Map map7 = new HashMap(3);
                map7.put("miniAppId", new ns3(1, 1, "miniAppId", "TEXT", "''", true));
                // versionId is 0 here because in server_version only miniAppId forms the primary
                // key.
                map7.put("versionId", new ns3(0, 1, "versionId", "INTEGER", "0", true));
                map7.put("packageId", new ns3(0, 1, "packageId", "INTEGER", "0", true));
                qs3 tableInfo7 = new qs3("server_version", map7, new HashSet(0), new HashSet(0));
                qs3 tableInfoA7 = qs3.a("server_version", connection);
                if (!tableInfo7.equals(tableInfoA7)) {
                    return new StatusResult(false, "server_version(com.taptap.game.launcher.database.ServerVersionDBInfo).\n Expected:\n" + tableInfo7 + "\n Found:\n" + tableInfoA7);
                }
                Map map8 = new HashMap(3);
                map8.put("miniAppId", new ns3(1, 1, "miniAppId", "TEXT", "''", true));
                map8.put("resource", new ns3(0, 1, "resource", "TEXT", null, false));
                map8.put("timestamp", new ns3(0, 1, "timestamp", "INTEGER", null, true));
                qs3 tableInfo8 = new qs3("tap_mini_app_preload_launch_info", map8, new HashSet(0), new HashSet(0));
                qs3 tableInfoA8 = qs3.a("tap_mini_app_preload_launch_info", connection);
                if (!tableInfo8.equals(tableInfoA8)) {
                    return new StatusResult(false, "tap_mini_app_preload_launch_info(com.taptap.game.launcher.database.PreloadLaunchDbInfo).\n Expected:\n" + tableInfo8 + "\n Found:\n" + tableInfoA8);
                }
                return new StatusResult(true, null);
        }
    }
}
