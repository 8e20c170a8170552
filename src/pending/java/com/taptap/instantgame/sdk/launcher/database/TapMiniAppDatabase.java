package com.taptap.instantgame.sdk.launcher.database;

import unnamed.AdSession2;
import androidx.room.RoomDatabase;
import unnamed.FpsMonitor;
import unnamed.KeyTracker;
import unnamed.LaunchPayload;

/**
 * TapMiniAppDatabase_Impl supplies the four getters, each creating its instance once and returning
 * it afterwards.
 */
abstract public class TapMiniAppDatabase extends RoomDatabase {

    public abstract KeyTracker getMiniAppDao();

    public abstract AdSession2 getLaunchInfoDao();

    public abstract FpsMonitor getServerVersionDao();

    public abstract LaunchPayload getPackageDao();
}
