/*
 * Upgrades the schema from version 2 to 3 by adding a nullable taptapId text column to both the
 * runtimes table and the duration-checkpoints table.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

final class TapDBDatabase_AutoMigration_2_3_Impl extends Migration {
  public TapDBDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(final SQLiteConnection connection) {
    // Existing rows get NULL in the new column, so no rows are copied or rewritten.
    SQLite.execSQL(connection, "ALTER TABLE `tapdb_runtimes` ADD COLUMN `taptapId` TEXT DEFAULT NULL");
    SQLite.execSQL(connection, "ALTER TABLE `tapdb_duration_checkpoints` ADD COLUMN `taptapId` TEXT DEFAULT NULL");
  }
}
