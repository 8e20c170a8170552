/*
 * Room database implementation over four tables that hands out four DAOs. Each DAO getter builds
 * its instance lazily under the database monitor and caches it in a volatile field, so later calls
 * skip the lock. The invalidation tracker and clearAllTables list the same four table names, and
 * getAutoMigrations registers a chain of migration objects.
 */
package com.taptap.instantgame.sdk.launcher.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taptap.game.launcher.database.Converters;
import androidx.room.RoomOpenDelegate;
import unnamed.DatabaseOpenDelegate;
import unnamed.DeleteStatementBinder;
import androidx.room.InvalidationTracker;
import unnamed.MiniAppDao;
import androidx.room.RoomOpenDelegate;
import unnamed.TapMiniAppMigration;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TapMiniAppDatabase_Impl extends TapMiniAppDatabase {
    // Volatile so the unlocked fast path in the getter sees a fully published DAO; the same
    // pattern holds for the three fields below.
    public volatile MiniAppInfoDao miniAppDao;

    public volatile FullPackageDao launchInfoDao;

    public volatile ServerVersionDao serverVersionDao;

    public volatile PreloadLaunchInfoDao packageDao;

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new DatabaseOpenDelegate(this);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so the tracker watches only the four named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tap_mini_app","full_package","server_version","tap_mini_app_preload_launch_info");
    }

    @Override
    public final void clearAllTables() {
        // The true flag marks these tables as having foreign keys, unlike the false passed by the
        // privacy and scope databases.
        performClear(true, "tap_mini_app","full_package","server_version","tap_mini_app_preload_launch_info");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        // Every DAO maps to an empty list, so none of them asks Room for a type converter supplied
        // through the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(MiniAppInfoDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FullPackageDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ServerVersionDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(PreloadLaunchInfoDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        // Empty because none of the registered migrations needs a spec object.
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List getAutoMigrations(
            Map autoMigrationSpecs) {
        // A new list is built on each call; the first two arguments of the six entries form an
        // unbroken run from 3 to 9, each pair starting where the previous one ends.
        final List _autoMigrations = new ArrayList<>();
        _autoMigrations.add(new TapMiniAppMigration(3, 4, 2));
        _autoMigrations.add(new TapMiniAppMigration(4, 5, 3));
        _autoMigrations.add(new TapMiniAppMigration(5, 6, 4));
        _autoMigrations.add(new TapMiniAppMigration(6, 7, 5));
        _autoMigrations.add(new TapMiniAppMigration(7, 8, 6));
        _autoMigrations.add(new TapMiniAppMigration(8, 9, 7));
        return _autoMigrations;
    }

    // Double-checked locking: the first read avoids the lock, and the second read inside it stops
    // two threads from each creating a DAO.
    @Override
    public final MiniAppInfoDao getMiniAppDao() {
        if (miniAppDao != null) {
            return miniAppDao;
        } else {
            // All four getters lock on this, so creating one DAO briefly blocks creation of the
            // others.
            synchronized(this) {
                if(miniAppDao == null) {
                    miniAppDao = new MiniAppInfoDao(this);
                }
                return miniAppDao;
            }
        }
    }
    @Override
    public final FullPackageDao getLaunchInfoDao() {
        if (launchInfoDao != null) {
            return launchInfoDao;
        } else {
            synchronized(this) {
                if(launchInfoDao == null) {
                    launchInfoDao = new FullPackageDao(this);
                }
                return launchInfoDao;
            }
        }
    }
    @Override
    public final ServerVersionDao getServerVersionDao() {
        if (serverVersionDao != null) {
            return serverVersionDao;
        } else {
            synchronized(this) {
                if(serverVersionDao == null) {
                    serverVersionDao = new ServerVersionDao(this);
                }
                return serverVersionDao;
            }
        }
    }
    @Override
    public final PreloadLaunchInfoDao getPackageDao() {
        if (packageDao != null) {
            return packageDao;
        } else {
            synchronized(this) {
                if(packageDao == null) {
                    // The DAO is fully wired through a local variable and only then stored in the
                    // volatile field, so a thread on the fast path never sees it half set up.
                    PreloadLaunchInfoDao _packageDao = new PreloadLaunchInfoDao();
                    _packageDao.bridge = new Converters();
                    _packageDao.database = this;
                    _packageDao.dao = new MiniAppDao(_packageDao,1);
                    _packageDao.binder = new DeleteStatementBinder(0);
                    packageDao = _packageDao;

                }
                return packageDao;
            }
        }
    }
}
