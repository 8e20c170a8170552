/*
 * Upgrades the schema from version 3 to 4 by rebuilding the duration-checkpoints table. SQLite
 * cannot redefine a column in place, so the code creates a new table, copies every row into it,
 * drops the old table, renames the copy and recreates the index. The steps must run in this order,
 * because dropping the old table before the copy would lose its rows.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

final class TapDBDatabase_AutoMigration_3_4_Impl extends Migration {
  public TapDBDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(final SQLiteConnection connection) {
    // The new definition is the same as the one createAllTables uses, so upgraded and fresh
    // databases end up with the same checkpoints schema, which onValidateSchema then checks.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `_new_tapdb_duration_checkpoints` (`checkpointId` TEXT NOT NULL, `runtimeId` TEXT NOT NULL, `miniAppId` TEXT NOT NULL, `region` TEXT NOT NULL, `engineType` TEXT NOT NULL, `sessionUuid` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `hostVersion` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `installUuid` TEXT NOT NULL, `eventIndex` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, `userId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `taptapId` TEXT, PRIMARY KEY(`checkpointId`))");
    // Columns are named on both sides, so values map by name and not by their position in the old
    // table.
    SQLite.execSQL(connection, "INSERT INTO `_new_tapdb_duration_checkpoints` (`checkpointId`,`runtimeId`,`miniAppId`,`region`,`engineType`,`sessionUuid`,`sdkVersion`,`hostVersion`,`deviceId`,`installUuid`,`eventIndex`,`durationMillis`,`userId`,`updatedAt`,`taptapId`) SELECT `checkpointId`,`runtimeId`,`miniAppId`,`region`,`engineType`,`sessionUuid`,`sdkVersion`,`hostVersion`,`deviceId`,`installUuid`,`eventIndex`,`durationMillis`,`userId`,`updatedAt`,`taptapId` FROM `tapdb_duration_checkpoints`");
    SQLite.execSQL(connection, "DROP TABLE `tapdb_duration_checkpoints`");
    SQLite.execSQL(connection, "ALTER TABLE `_new_tapdb_duration_checkpoints` RENAME TO `tapdb_duration_checkpoints`");
    // Dropping the old table also dropped its runtimeId index, so the index is rebuilt on the
    // renamed table.
    SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_tapdb_duration_checkpoints_runtimeId` ON `tapdb_duration_checkpoints` (`runtimeId`)");
  }
}
