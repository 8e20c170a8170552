/*
 * Room's concrete ResourceDatabase. It supplies the open delegate and an invalidation tracker over
 * the two mini-game tables, and it declares no type converters and no auto-migrations. Both DAOs
 * are created lazily once per database instance, using double-checked locking on volatile fields.
 */
package com.taptap.game.launcher.engine.instant.offline.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.RoomOpenDelegate;
import unnamed.DatabaseOpenDelegate;
import androidx.room.InvalidationTracker;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ResourceDatabase_Impl extends ResourceDatabase {
    // Volatile so that a DAO published inside the synchronized block is seen fully built by
    // threads reading it on the unsynchronized fast path.
    public volatile UrlToMd5Dao _urlToMd5Dao;

    public volatile Md5ToPathDao _md5ToPathDao;

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new DatabaseOpenDelegate(this);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables or views are mapped, so only these two table names are tracked for
        // change notifications.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mini_game_url_to_md5","mini_game_md5_to_path");
    }

    @Override
    public final void clearAllTables() {
        performClear(false, "mini_game_url_to_md5", "mini_game_md5_to_path");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        final HashMap _typeConvertersMap = new HashMap();
        // Each DAO maps to an empty converter list, so Room has no converters to check for either
        // of them.
        _typeConvertersMap.put(UrlToMd5Dao.class, Collections.EMPTY_LIST);
        _typeConvertersMap.put(Md5ToPathDao.class, Collections.EMPTY_LIST);
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        final List _autoMigrations = new ArrayList();
        return _autoMigrations;
    }

    @Override
    public final UrlToMd5Dao urlToMd5Dao() {
        // The fast path skips locking once the DAO exists. Inside the lock the null test is
        // repeated, so two racing callers still get the same single instance.
        if (_urlToMd5Dao != null) {
            return _urlToMd5Dao;
        } else {
            synchronized(this) {
                if(_urlToMd5Dao == null) {
                    _urlToMd5Dao = new UrlToMd5Dao(this);
                }
                return _urlToMd5Dao;
            }
        }
    }

    @Override
    public final Md5ToPathDao md5ToPathDao() {
        if (_md5ToPathDao != null) {
            return _md5ToPathDao;
        } else {
            synchronized(this) {
                if(_md5ToPathDao == null) {
                    _md5ToPathDao = new Md5ToPathDao(this);
                }
                return _md5ToPathDao;
            }
        }
    }
}
