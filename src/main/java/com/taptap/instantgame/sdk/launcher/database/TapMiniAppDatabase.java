/*
 * Room database declaration that exposes four DAO getters for the mini-app launcher data.
 */
package com.taptap.instantgame.sdk.launcher.database;

import androidx.room.RoomDatabase;

abstract public class TapMiniAppDatabase extends RoomDatabase {

    public abstract MiniAppInfoDao getMiniAppDao();

    public abstract FullPackageDao getLaunchInfoDao();

    public abstract ServerVersionDao getServerVersionDao();

    public abstract PreloadLaunchInfoDao getPackageDao();
}
