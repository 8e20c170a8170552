package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// What is left of this piece: its MIGRATION_1_2 is written for another schema than TapDBDatabase's
// (see TapDBMainProcessService.kt, which holds the rest of the piece and the migration that schema uses).
// Renamed for the tap_db_event table so that it does not declare the service class a second time.
abstract class TapDBMainProcessServiceEventSchema : Service() {
    companion object {
        /**
         * Both columns are nullable TEXT, so existing rows get NULL.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `tap_db_event` ADD COLUMN `user_id` TEXT")
                db.execSQL("ALTER TABLE `tap_db_event` ADD COLUMN `tap_open_id` TEXT")
            }
        }
    }
}
