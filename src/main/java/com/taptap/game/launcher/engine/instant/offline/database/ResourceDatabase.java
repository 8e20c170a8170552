/*
 * An abstract Room database that exposes the two DAOs for the offline resource tables.
 */
package com.taptap.game.launcher.engine.instant.offline.database;

import androidx.room.RoomDatabase;

public abstract class ResourceDatabase extends RoomDatabase {
    public abstract UrlToMd5Dao urlToMd5Dao();

    public abstract Md5ToPathDao md5ToPathDao();
}
