package unnamed

suspend fun SqlTransactionScope.clearAllTables(hasForeignKeys: Boolean, tableNames: Array<String>) {
    if (hasForeignKeys) {
        // Lets tables be cleared in any order without constraint failures.
        execSQL("PRAGMA defer_foreign_keys = TRUE") // Defer foreign key checks until commit
    }
    for (tableName in tableNames) {
        execSQL("DELETE FROM `$tableName`") // Clear each table
    }
}
