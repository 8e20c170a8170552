/*
 * Room database implementation for the single mini_app_scope table. It mirrors the privacy
 * database: one table for tracking and clearing, one lazily created DAO guarded by double-checked
 * locking, and no converters, migration specs or automatic migrations.
 */
package com.taptap.instantgame.sdk.runtime.database.scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DatabaseOpenDelegate;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScopeDatabase_Impl extends ScopeDatabase {
    // Volatile so the unlocked read in getScopeDao never sees a partly constructed DAO.
    public volatile ScopeDao scopeDao;

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new DatabaseOpenDelegate(this);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mini_app_scope");
    }

    @Override
    public final void clearAllTables() {
        // Passes false because the clear does not need foreign-key handling for this single table.
        performClear(false, "mini_app_scope");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The empty list means the DAO needs no type converters from the builder.
        _typeConvertersMap.put(ScopeDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List getAutoMigrations(
            Map autoMigrationSpecs) {
        // Returns an empty list each time; no automatic schema steps exist for this database.
        final List _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override
    public final ScopeDao getScopeDao() {
        // The first check avoids locking once the DAO exists; the second, inside the monitor,
        // ensures only one instance is ever assigned.
        if (scopeDao != null) {
            return scopeDao;
        } else {
            synchronized(this) {
                if(scopeDao == null) {
                    scopeDao = new ScopeDao(this);
                }
                return scopeDao;
            }
        }
    }
}
