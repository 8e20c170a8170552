/*
 * Holds four lookup keys and a kind at construction, and invoke runs one query on the connection
 * it is given. invoke casts its argument to SQLiteConnection and prepares a statement. It binds
 * miniAppId, versionId, env and packageId to parameters 1 to 4 and resolves the column indices by
 * name. It then turns at most the first matching row into an entity through the owner's
 * DbConverters, or returns null when no row matches. The statement is closed in a finally block on
 * every path, and any throwable leaves invoke unwrapped.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.room.util.SQLiteStatementUtil;

import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.GameInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import kotlin.jvm.functions.Function1;

/**
 * Runs one of three lookups on the SQLiteConnection passed to invoke, chosen by kind. Kind 0 reads
 * a tap_mini_app row with its full packages, kind 1 reads the tap_mini_app row alone, and any
 * other kind reads a full_package row. Kinds 0 and 1 need a KeyTracker owner; the rest need a
 * FullPackageDao.
 */
public final class MiniAppDbQuery implements Function1 {

	/**
	 * Fixed at construction from the last constructor argument. Value 0 or 1 picks the matching
	 * branch, and any other value picks the full_package branch.
	 */
	public final int kind;

	/**
	 * Cast in invoke to KeyTracker for kinds 0 and 1, and to FullPackageDao otherwise. If the type
	 * does not match the kind, the cast throws ClassCastException before any SQL runs.
	 */
	public final Object owner;

	/**
	 * The four key fields below fill the same four placeholders, in this order, in every branch.
	 */
	public final String miniAppId;

	public final int versionId;

	/**
	 * Only kind 1 checks env for null and uses bindNull. Kind 0 and the default kind pass env to
	 * bindText as it is.
	 */
	public final String env;

	public final int packageId;

	public MiniAppDbQuery(
		final Object miniAppDbQuery,
		final String miniAppId,
		final int versionId,
		final String env,
		final int packageId,
		final int n
	) {
		this.kind = n;
		this.owner = miniAppDbQuery;
		this.miniAppId = miniAppId;
		this.versionId = versionId;
		this.env = env;
		this.packageId = packageId;
	}

	@Override
	public final Object invoke(final Object entry) {
		// Everything thrown inside the switch, checked or not, reaches the catch below and is
		// rethrown as the same object.
		try {
			switch (this.kind) {
			case 0: {
				final KeyTracker keyTracker = (KeyTracker)this.owner;
				// Kind 0 keeps the connection in a local so it can hand it to loadFullPackageMap
				// later in this branch.
				final SQLiteConnection sessionFactory2 = (SQLiteConnection)entry;
				final SQLiteStatement query = sessionFactory2.prepare("SELECT * FROM tap_mini_app WHERE miniAppId = ? AND versionId = ? AND env = ? AND packageId = ?");
				final String miniAppId = this.miniAppId;
				try {
					if (miniAppId == null) {
						query.bindNull(1);
					} else {
						query.bindText(1, miniAppId);
					}
					query.bindLong(2, this.versionId);
					query.bindText(3, this.env);
					query.bindLong(4, this.packageId);
					// Indices are resolved once, before any step, by column name, so the column
					// order of the table does not matter. getColumnIndexOrThrow fails if a named
					// column is absent.
					final int miniAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "miniAppId");
					final int versionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "versionId");
					final int envColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "env");
					final int versionNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "versionName");
					final int dirColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "dir");
					final int tapAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "tapAppId");
					final int minRuntimeVersionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "minRuntimeVersion");
					final int packageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "packageId");
					final int gameTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "gameType");
					final int orientationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "orientation");
					final int gameInfoColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "gameInfo");
					final int sceEngineTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "sceEngineType");
					// First pass collects the keys whose full packages are loaded into the map.
					final ArrayMap2 arrayMap = new ArrayMap2(0);
					// Every row gets one empty list for its non-null miniAppId, and containsKey
					// keeps a repeated key from replacing an existing list. The WHERE clause fixes
					// miniAppId, so the map ends with at most one key. A null miniAppId is
					// compared with = NULL, which matches no row, so the map stays empty and the
					// result is null.
					while (query.step()) {
						final String key = query.isNull(miniAppIdColumn) ? null : query.getText(miniAppIdColumn);
						if (key != null && !arrayMap.containsKey(key)) {
							arrayMap.put(key, new ArrayList<>());
						}
					}
					// reset rewinds the statement so the next step reads the first row again. The
					// bound values stay in place, so the same row comes back.
					query.reset();
					// loadFullPackageMap gets the same connection and the map of lists. It must
					// run before the row below looks up its list, which is taken from this map.
					keyTracker.loadFullPackageMap(sessionFactory2, arrayMap);
					Object result = null;
					// Only the first row becomes a result; if no row matches, result stays null.
					if (query.step()) {
						final String appId = query.isNull(miniAppIdColumn) ? null : query.getText(miniAppIdColumn);
						// Integer columns are read as long and narrowed to int, so a stored value
						// beyond int range wraps; for example, 4294967297 becomes 1.
						final int version = (int)query.getLong(versionIdColumn);
						final String envValue = query.isNull(envColumn) ? null : query.getText(envColumn);
						final String versionName = query.isNull(versionNameColumn) ? null : query.getText(versionNameColumn);
						final String dir = query.isNull(dirColumn) ? null : query.getText(dirColumn);
						final String tapAppId = query.isNull(tapAppIdColumn) ? null : query.getText(tapAppIdColumn);
						final String minRuntimeVersion = query.isNull(minRuntimeVersionColumn) ? null : query.getText(minRuntimeVersionColumn);
						final int packageIdValue = (int)query.getLong(packageIdColumn);
						final String gameType = query.isNull(gameTypeColumn) ? null : query.getText(gameTypeColumn);
						final String orientation = query.isNull(orientationColumn) ? null : query.getText(orientationColumn);
						final String gameInfoJson = query.isNull(gameInfoColumn) ? null : query.getText(gameInfoColumn);
						// The stored gameInfo text, possibly null, goes unchanged to the
						// KeyTracker's converters for turning into a GameInfo.
						final GameInfo gameInfo = ((DbConverters)keyTracker.converters).toGameInfo(gameInfoJson);
						final String sceEngineType = query.isNull(sceEngineTypeColumn) ? null : query.getText(sceEngineTypeColumn);
						final TapMiniAppDbInfo info = new TapMiniAppDbInfo(appId, version, envValue, versionName, dir, tapAppId,
								minRuntimeVersion, packageIdValue, gameType, orientation, gameInfo, sceEngineType);
						// The key is read again to fetch this row's list from the map. A null key
						// gets a fresh empty list instead of a map lookup.
						final String key = query.isNull(miniAppIdColumn) ? null : query.getText(miniAppIdColumn);
						final ArrayList list = key != null ? (ArrayList)arrayMap.get(key) : new ArrayList<>();
						// The result pairs the row with the list filled by loadFullPackageMap, not
						// with a copy.
						result = new TapMiniAppWithFullPackage(info, list);
					}
					return result;
				} finally {
					// Closing here runs whether the row converted or a read, conversion or map
					// load threw.
					query.close();
				}
			}
			case 1: {
				final KeyTracker keyTracker = (KeyTracker)this.owner;
				final SQLiteStatement query = ((SQLiteConnection)entry)
						.prepare("select * from tap_mini_app where miniAppId = ? and versionId = ? and env = ? and packageId = ?");
				final String miniAppId = this.miniAppId;
				Object result = null;
				try {
					if (miniAppId == null) {
						query.bindNull(1);
					} else {
						query.bindText(1, miniAppId);
					}
					query.bindLong(2, this.versionId);
					final String env = this.env;
					if (env == null) {
						query.bindNull(3);
					} else {
						query.bindText(3, env);
					}
					query.bindLong(4, this.packageId);
					final int miniAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "miniAppId");
					final int versionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "versionId");
					final int envColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "env");
					final int versionNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "versionName");
					final int dirColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "dir");
					final int tapAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "tapAppId");
					final int minRuntimeVersionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "minRuntimeVersion");
					final int packageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "packageId");
					final int gameTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "gameType");
					final int orientationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "orientation");
					final int gameInfoColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "gameInfo");
					final int sceEngineTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "sceEngineType");
					// Kind 1 reads the same columns as kind 0 but loads no full packages, so it
					// returns a bare TapMiniAppDbInfo, or null when nothing matches.
					if (query.step()) {
						final String appId = query.isNull(miniAppIdColumn) ? null : query.getText(miniAppIdColumn);
						final int version = (int)query.getLong(versionIdColumn);
						final String envValue = query.isNull(envColumn) ? null : query.getText(envColumn);
						final String versionName = query.isNull(versionNameColumn) ? null : query.getText(versionNameColumn);
						final String dir = query.isNull(dirColumn) ? null : query.getText(dirColumn);
						final String tapAppId = query.isNull(tapAppIdColumn) ? null : query.getText(tapAppIdColumn);
						final String minRuntimeVersion = query.isNull(minRuntimeVersionColumn) ? null : query.getText(minRuntimeVersionColumn);
						final int packageIdValue = (int)query.getLong(packageIdColumn);
						final String gameType = query.isNull(gameTypeColumn) ? null : query.getText(gameTypeColumn);
						final String orientation = query.isNull(orientationColumn) ? null : query.getText(orientationColumn);
						final String gameInfoJson = query.isNull(gameInfoColumn) ? null : query.getText(gameInfoColumn);
						final GameInfo gameInfo = ((DbConverters)keyTracker.converters).toGameInfo(gameInfoJson);
						final String sceEngineType = query.isNull(sceEngineTypeColumn) ? null : query.getText(sceEngineTypeColumn);
						result = new TapMiniAppDbInfo(appId, version, envValue, versionName, dir, tapAppId,
								minRuntimeVersion, packageIdValue, gameType, orientation, gameInfo, sceEngineType);
					}
				} finally {
					// The statement is closed before result is returned below, including when
					// conversion throws.
					query.close();
				}
				// result is null unless the step above found a row.
				return result;
			}
			default: {
				final FullPackageDao fullPackageDao = (FullPackageDao)this.owner;
				// This SQL targets full_package and carries line breaks and spaces, which SQLite
				// treats as whitespace.
				final SQLiteStatement query = ((SQLiteConnection)entry)
						.prepare("\n        SELECT * FROM full_package \n        WHERE miniAppId = ? \n        AND versionId = ? \n        AND env = ? \n        AND packageId = ?\n    ");
				Object result = null;
				try {
					// The default kind binds miniAppId and env with bindText and has no null
					// branch, unlike kind 1.
					query.bindText(1, this.miniAppId);
					query.bindLong(2, this.versionId);
					query.bindText(3, this.env);
					query.bindLong(4, this.packageId);
					final int miniAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "miniAppId");
					final int versionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "versionId");
					final int envColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "env");
					// Only six columns are resolved here, matching the six values the
					// FullPackageDBInfo constructor receives.
					final int packageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "packageId");
					final int isFullPackageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "isFullPackage");
					final int resourceMapColumn = SQLiteStatementUtil.getColumnIndexOrThrow(query, "resourceMap");
					if (query.step()) {
						final String appId = query.isNull(miniAppIdColumn) ? null : query.getText(miniAppIdColumn);
						final int version = (int)query.getLong(versionIdColumn);
						final String envValue = query.isNull(envColumn) ? null : query.getText(envColumn);
						final int packageIdValue = (int)query.getLong(packageIdColumn);
						// isFullPackage stays a nullable Boolean: SQL NULL gives null, 0 gives
						// false, and any other integer gives true, so 2 becomes true.
						final Integer isFullPackageValue = query.isNull(isFullPackageColumn) ? null : (int)query.getLong(isFullPackageColumn);
						final Boolean isFullPackage = isFullPackageValue == null ? null : Boolean.valueOf(isFullPackageValue.intValue() != 0);
						final String resourceMapJson = query.isNull(resourceMapColumn) ? null : query.getText(resourceMapColumn);
						// The resourceMap text goes to the FullPackageDao's converters and comes
						// back as a HashMap, which is passed on as it is.
						final HashMap resourceMap = ((DbConverters)fullPackageDao.converters).toResourceMap(resourceMapJson);
						result = new FullPackageDBInfo(appId, version, envValue, packageIdValue, isFullPackage, resourceMap);
					}
				} finally {
					// As in the other branches, closing happens before the value is returned.
					query.close();
				}
				return result;
			}
			}
		} catch (Throwable thrown) {
			// sneakyThrow never returns normally, so this throw statement only lets invoke end
			// without a return value. The exception that leaves is the original throwable.
			throw sneakyThrow(thrown);
		}
	}

	/** Rethrows any throwable, checked or not, without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The generic cast is erased at run time, so the throwable is thrown as the same object,
		// with no wrapping and no checked-exception declaration.
		throw (T) thrown;
	}
}
