/*
 * Room database declaration that exposes a single scope DAO.
 */
package com.taptap.instantgame.sdk.runtime.database.scope;

import androidx.room.RoomDatabase;

abstract public class ScopeDatabase extends RoomDatabase {
    public abstract ScopeDao getScopeDao();
}
