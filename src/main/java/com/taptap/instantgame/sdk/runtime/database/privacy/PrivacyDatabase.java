/*
 * Room database declaration that exposes a single privacy DAO.
 */
package com.taptap.instantgame.sdk.runtime.database.privacy;

import androidx.room.RoomDatabase;

abstract public class PrivacyDatabase extends RoomDatabase {

    public abstract PrivacyDao getPrivacyDao();
}
