package com.taptap.instantgame.sdk.runtime.database.privacy;

import unnamed.CameraManagerBase;
import unnamed.DatabaseBase;

/**
 * PrivacyDatabase_Impl supplies getPrivacyDao, creating its instance once on first call.
 */
abstract public class PrivacyDatabase extends DatabaseBase {

    public abstract CameraManagerBase getPrivacyDao();
}
