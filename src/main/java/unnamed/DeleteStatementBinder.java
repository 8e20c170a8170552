/*
 * A Room delete adapter with two modes picked by variant. Variant 0 deletes a preload-launch row
 * by miniAppId, and any other value deletes a tap_mini_app row by its four-column key. createQuery
 * supplies the SQL and bind fills its placeholders from the entity, so both must switch on the
 * same variant.
 */
package unnamed;

import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

public final class DeleteStatementBinder extends EntityDeleteOrUpdateAdapter {

    /**
     * 0 selects the preload table, and every other value selects tap_mini_app.
     */
    public final int variant;

    public DeleteStatementBinder(int variant) {
        super();
        this.variant = variant;
    }

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        // Indices are 1-based and must match the order of the ? placeholders that createQuery returns
        // for the same variant.
        switch (this.variant) {
            case 0:
                // The cast throws ClassCastException if the entity passed does not match the type
                // this variant expects.
                PreloadLaunchDbInfo preloadInfo = (PreloadLaunchDbInfo) entity;
                // A null id is bound as SQL NULL, and because `miniAppId` = NULL is never true in
                // SQL, that call deletes no rows.
                if (preloadInfo.getMiniAppId() == null) {
                    statement.bindNull(1);
                    return;
                } else {
                    statement.bindText(1, preloadInfo.getMiniAppId());
                    return;
                }
            default:
                TapMiniAppDbInfo appInfo = (TapMiniAppDbInfo) entity;
                if (appInfo.getMiniAppId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, appInfo.getMiniAppId());
                }
                // Placeholders are bound in WHERE-clause order: id, versionId, env, then
                // packageId. The two numeric key parts go in as longs.
                statement.bindLong(2, appInfo.getVersionId());
                if (appInfo.getEnv() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, appInfo.getEnv());
                }
                statement.bindLong(4, appInfo.getPackageId());
                return;
        }
    }

    @Override
    public final String createQuery() {
        switch (this.variant) {
            case 0:
                return "DELETE FROM `tap_mini_app_preload_launch_info` WHERE `miniAppId` = ?";
            default:
                return "DELETE FROM `tap_mini_app` WHERE `miniAppId` = ? AND `versionId` = ? AND `env` = ? AND `packageId` = ?";
        }
    }
}
