package com.taptap.instantgame.sdk.runtime.database.scope;

import unnamed.DatabaseBase;
import unnamed.ScopeDatabaseHolder;

/**
 * ScopeDatabase_Impl supplies getScopeDao, creating its instance once on first call.
 */
abstract public class ScopeDatabase extends DatabaseBase {
    public abstract ScopeDatabaseHolder getScopeDao();
}
