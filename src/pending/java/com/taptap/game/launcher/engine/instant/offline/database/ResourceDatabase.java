package com.taptap.game.launcher.engine.instant.offline.database;

import androidx.room.RoomDatabase;
import unnamed.ImmutableList;
import unnamed.EditTextHelperInternal;

/**
 * Exposes one DAO for the url-to-md5 table and one for the md5-to-path table.
 */
public abstract class ResourceDatabase extends RoomDatabase {
    public abstract EditTextHelperInternal urlToMd5Dao();

    public abstract ImmutableList md5ToPathDao();
}
