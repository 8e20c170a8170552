/*
 * Turns launcher records into insert-or-replace rows, choosing the table by variant. createQuery
 * and bind switch on the same variant field, so the SQL text and the entity cast always agree.
 * Each column value is bound by its 1-based position in the query's column list.
 */
package unnamed;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.taptap.game.launcher.database.Converters;
import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.instantgame.sdk.launcher.database.PreloadLaunchInfoDao;

/**
 * Insert adapter of TapMiniAppDatabase's tables that hold JSON: variant 1 writes
 * tap_mini_app_preload_launch_info, any other variant full_package. A second insert of the same
 * key replaces the row, so a preload or package record is always the latest one.
 */
public final class MiniAppDao extends EntityInsertAdapter<Object> {
    public final Converters converter;
    /**
     * A variant-1 adapter given a FullPackageDBInfo, or any other variant given a
     * PreloadLaunchDbInfo, fails its cast in bind with a ClassCastException.
     */
    public final int variant;

    public MiniAppDao(Converters converter, int variant) {
        this.converter = converter;
        this.variant = variant;
    }

    /**
     * Shares the owning DAO's bridge converter instead of creating another one.
     */
    public MiniAppDao(PreloadLaunchInfoDao owner, int variant) {
        this(owner.bridge, variant);
    }

    @Override
    protected String createQuery() {
        switch (variant) {
            case 1:
                return "INSERT OR REPLACE INTO `tap_mini_app_preload_launch_info` (`miniAppId`,`resource`,`timestamp`) VALUES (?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `full_package` (`miniAppId`,`versionId`,`env`,`packageId`,`isFullPackage`,`resourceMap`) VALUES (?,?,?,?,?,?)";
        }
    }

    @Override
    protected void bind(SQLiteStatement statement, Object entity) {
        switch (variant) {
            case 1: {
                PreloadLaunchDbInfo info = (PreloadLaunchDbInfo) entity;
                // Placeholder indices start at 1 and follow the column order in createQuery, so
                // miniAppId is 1 and timestamp is 3.
                statement.bindText(1, info.getMiniAppId());
                bindTextOrNull(statement, 2, converter.fromPreloadLaunchResource(info.getResource()));
                statement.bindLong(3, info.getTimestamp());
                return;
            }
            default: {
                FullPackageDBInfo info = (FullPackageDBInfo) entity;
                statement.bindText(1, info.getMiniAppId());
                statement.bindLong(2, info.getVersionId());
                statement.bindText(3, info.getEnv());
                statement.bindLong(4, info.getPackageId());
                // The nullable Boolean keeps three states in one column: null is stored as NULL,
                // true as 1 and false as 0.
                if (info.isFullPackage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, info.isFullPackage() ? 1 : 0);
                }
                // If the converter gives null for the map, the column is stored as NULL rather
                // than as text.
                bindTextOrNull(statement, 6, converter.fromStringMap(info.getResourceMap()));
                return;
            }
        }
    }

    /**
     * The shared bind step for the text columns that the converters produce, which may be null.
     */
    private static void bindTextOrNull(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindText(index, value);
        }
    }
}
